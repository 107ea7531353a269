// Stand-in for the PlaceHolderView library's annotation of the same name (see PlaceHolderView).
package com.sam.placer.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface View {
    int value();
}
