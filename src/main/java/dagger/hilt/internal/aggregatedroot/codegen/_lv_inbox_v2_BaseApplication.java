package dagger.hilt.internal.aggregatedroot.codegen;

import dagger.hilt.android.HiltAndroidApp;
import dagger.hilt.internal.aggregatedroot.AggregatedRoot;

import javax.annotation.processing.Generated;

/**
 * This class should only be referenced by generated code! This class aggregates information across multiple compilations.
 */
@AggregatedRoot(
    root = "lv.inbox.v2.BaseApplication",
    rootPackage = "lv.inbox.v2",
    originatingRoot = "lv.inbox.v2.BaseApplication",
    originatingRootPackage = "lv.inbox.v2",
    rootAnnotation = HiltAndroidApp.class,
    rootSimpleNames = "BaseApplication",
    originatingRootSimpleNames = "BaseApplication"
)
@Generated("dagger.hilt.processor.internal.root.RootProcessor")
public class _lv_inbox_v2_BaseApplication {
}
