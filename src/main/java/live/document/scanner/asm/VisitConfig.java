/*
 * Holds the settings for scanning, with Lombok generating a builder, getters and an all-arguments
 * constructor. Each field falls back to its static default factory when the builder leaves it
 * unset. The normalize method derives a fresh config whose accepted annotation names also contain
 * the library's own annotations.
 */
package live.document.scanner.asm;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import live.document.annotation.BusinessDefinition;
import live.document.annotation.Chapter;
import live.document.annotation.Doc;
import live.document.annotation.HideChildren;
import live.document.annotation.RuleException;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@AllArgsConstructor
public class VisitConfig {

    @Builder.Default
    private Set<String> excludeDetailMethods = defaultExcludeDetailMethods();

    @Builder.Default
    private StartWithChecker recordClassChecker = defaultRecordClassChecker();

    @Builder.Default
    private Set<String> sqlExecuteMethodNames = defaultSqlExecuteMethodNames();

    @Builder.Default
    private Set<String> acceptAnnotationNames = defaultAcceptAnnotationNames();

    @Builder.Default
    private Set<String> sqlAnnotationNames = defaultSqlAnnotationNames();

    // Returns a copy whose accepted annotations always include the library's own ones.
    public VisitConfig normalize() {
        // Copies into a new HashSet so the current set, which may be immutable like the empty
        // default, is not modified by addAll.
        Set<String> acceptAnns = new HashSet<>(acceptAnnotationNames);
        // Class::getName gives fully qualified names; any already present collapse in the set.
        acceptAnns.addAll(Stream.of(BusinessDefinition.class,
                Chapter.class,
                Doc.class,
                HideChildren.class,
                RuleException.class).map(Class::getName).collect(Collectors.toList()));

        // The other fields are passed by reference, so the result shares those sets and the
        // checker with this instance.
        return VisitConfig.builder()
                .excludeDetailMethods(excludeDetailMethods)
                .recordClassChecker(recordClassChecker)
                .sqlExecuteMethodNames(sqlExecuteMethodNames)
                .acceptAnnotationNames(acceptAnns)
                .sqlAnnotationNames(sqlAnnotationNames)
                .build();
    }

    private static Set<String> defaultExcludeDetailMethods() {
        return Collections.emptySet();
    }

    private static StartWithChecker defaultRecordClassChecker() {
        // Rejects any class name starting with "java.", such as "java.util.List"; other names fall
        // through match and are accepted.
        return new StartWithChecker().withExcludes("java.");
    }

    private static Set<String> defaultSqlExecuteMethodNames() {
        return Collections.emptySet();
    }

    private static Set<String> defaultAcceptAnnotationNames() {
        return Collections.emptySet();
    }

    private static Set<String> defaultSqlAnnotationNames() {
        return Collections.emptySet();
    }

}
