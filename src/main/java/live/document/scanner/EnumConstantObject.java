package live.document.scanner;

import com.happy3w.java.ext.ListUtils;

import java.util.List;
import java.util.Map;

public class EnumConstantObject {
    private static final EnumItem MISSED_ITEM = new EnumItem(null,null);
        private String className;
        private List<EnumItem> values;
        private Map<String,EnumItem> valueMap;


        public EnumConstantObject(String className, List<EnumItem> values) {
            this.className = className;
            this.values = values;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public List<EnumItem> getValues() {
            return values;
        }


    /**
     * This method will try to find the 'EnumItem' using name.
     * If there is no found, this method will return null.
     * @param name
     * @return The value of EnumItem.
     */
    public String getValue(String name) {
        // The map is built lazily on first lookup from the list given to the constructor; later
        // changes to that list are not reflected.
        if (valueMap == null) {
            // If two items share a name, ListUtils.toMap decides which wins or whether it fails.
            valueMap = ListUtils.toMap(values, EnumItem::getName);
        }
        // A missing name maps to an item with null value, so absent names yield null instead of a
        // NullPointerException.
        return valueMap.getOrDefault(name, MISSED_ITEM).getValue();
    }
}
