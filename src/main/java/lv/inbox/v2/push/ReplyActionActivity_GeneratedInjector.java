/*
 * Entry point in the activity component whose single method injects the reply action activity's
 * members.
 */
package lv.inbox.v2.push;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = ReplyActionActivity.class)
@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
public interface ReplyActionActivity_GeneratedInjector {
    void injectReplyActionActivity(ReplyActionActivity replyActionActivity);
}
