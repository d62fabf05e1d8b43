/*
 * Finds classes carrying a given annotation under a package, using Spring's classpath scanner. The
 * scanner reads class metadata from resources instead of listing directories. Each match is then
 * loaded with this class's class loader.
 */
package com.base.utils;

import java.lang.annotation.Annotation;
import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

public class ClassScanner {

    /**
     * 找出包下带有指定注解的类（WAR 中同样可用）
     */
    public static Set<Class> scan(String basePackage, Class<? extends Annotation> annotation) {
        // false turns off the default @Component filters, so only the annotation filter added
        // below selects candidates. By default the provider accepts only independent concrete
        // classes, so annotated interfaces and plain abstract classes are not returned.
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        provider.addIncludeFilter(new AnnotationTypeFilter(annotation));
        // LinkedHashSet keeps the scanner's discovery order.
        Set<Class> classes = new LinkedHashSet<>();
        for (BeanDefinition definition : provider.findCandidateComponents(basePackage)) {
            try {
                classes.add(ClassUtils.forName(definition.getBeanClassName(), ClassScanner.class.getClassLoader()));
            } catch (ClassNotFoundException e) {
                // A class that cannot be loaded is printed and skipped, so the result can hold
                // fewer entries than were matched.
                e.printStackTrace();
            }
        }
        return classes;
    }
}
