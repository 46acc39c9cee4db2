/*
 * Decides whether a string is accepted by testing it against an ordered list of prefix batches
 * built through chained calls. Each include, exclude or default call appends one batch, and match
 * walks the batches in insertion order, so a batch added earlier takes priority over any added
 * later.
 */
package live.document.scanner.asm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartWithChecker {
    /**
     * Insertion order is evaluation order; nothing reorders or removes batches once added.
     */
    private List<CheckBatch> checkBatchList = new ArrayList<>();

    public StartWithChecker withIncludes(String... includes) {
        // Null or empty arguments add no batch, so the call leaves matching unchanged.
        if (includes != null && includes.length > 0) {
            checkBatchList.add(new StartCheckBatch(Arrays.asList(includes), true));
        }
        return this;
    }

    public StartWithChecker withExcludes(String... excludes) {
        if (excludes != null && excludes.length > 0) {
            checkBatchList.add(new StartCheckBatch(Arrays.asList(excludes), false));
        }
        return this;
    }

    public StartWithChecker withDefault(boolean result) {
        // Matches every item, so any batch added after this one is never reached.
        checkBatchList.add(new DefaultCheckBatch(result));
        return this;
    }

    // The first batch that matches decides; an item no batch matches is accepted.
    public boolean match(String item) {
        for (CheckBatch batch : checkBatchList) {
            if (batch.match(item)) {
                return batch.isMatchResult();
            }
        }
        return true;
    }


    private abstract static class CheckBatch {
        protected final boolean matchResult;

        protected CheckBatch(boolean matchResult) {
            this.matchResult = matchResult;
        }

        public abstract boolean match(String item);

        public boolean isMatchResult() {
            return matchResult;
        }
    }

    private static class StartCheckBatch extends CheckBatch {
        private final List<String> starts;

        private StartCheckBatch(List<String> starts, boolean matchResult) {
            super(matchResult);
            this.starts = starts;
        }

        @Override
        public boolean match(String item) {
            // Example: with starts ["java."], "java.util.List" matches and "javax.x" does not; an
            // empty list matches nothing.
            return starts.stream().anyMatch(item::startsWith);
        }
    }

    private static class DefaultCheckBatch extends CheckBatch {
        protected DefaultCheckBatch(boolean matchResult) {
            super(matchResult);
        }

        @Override
        public boolean match(String item) {
            return true;
        }
    }
}
