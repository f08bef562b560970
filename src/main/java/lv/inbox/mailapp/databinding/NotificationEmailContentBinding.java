package lv.inbox.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lv.inbox.mailapp.R;

/**
 * A view binding class for the layout file {@code notification_email_content.xml}.
 * 
 * This class contains references to all views in the corresponding layout.
 */
public final class NotificationEmailContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView notificationBody;

  @NonNull
  public final TextView notificationName;

  @NonNull
  public final TextView notificationSubject;

  private NotificationEmailContentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView notificationBody, @NonNull TextView notificationName,
      @NonNull TextView notificationSubject) {
    this.rootView = rootView;
    this.notificationBody = notificationBody;
    this.notificationName = notificationName;
    this.notificationSubject = notificationSubject;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate the layout associated with this binding class.
   *
   * @param inflater The LayoutInflater object that can be used to inflate the layout.
   * @return The new instance of this binding class.
   */
  @NonNull
  public static NotificationEmailContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate the layout associated with this binding class.
   *
   * @param inflater The LayoutInflater object that can be used to inflate the layout.
   * @param parent  An optional parent to be used for the generated hierarchy.
   * @param attachToParent If true, inflated hierarchy is attached to the specified parent, otherwise
   *          it will be disconnected from any parent.
   * @return The new instance of this binding class.
   */
  @NonNull
  public static NotificationEmailContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, because inflate would otherwise return the
    // parent. This keeps root as the layout's own root, which bind() needs. The parent still
    // supplies layout params.
    final View root = inflater.inflate(R.layout.notification_email_content, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind a new view hierarchy to the given view.
   *
   * @param rootView The view to which to bind; must not be null or modified. The view hierarchy
   *     must already include all the views required by this binding.
   * @return The new instance of this binding class.
   */
  @NonNull
  public static NotificationEmailContentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its ID before the null check. Breaking out of the labeled block leaves id
    // naming the first missing view, and that name is put in the exception. Lookups stop at the
    // first missing view.
    missingId: {
      id = R.id.notification_body;
      TextView notificationBody = ViewBindings.findChildViewById(rootView, id);
      if (notificationBody == null) {
        break missingId;
      }

      id = R.id.notification_name;
      TextView notificationName = ViewBindings.findChildViewById(rootView, id);
      if (notificationName == null) {
        break missingId;
      }

      id = R.id.notification_subject;
      TextView notificationSubject = ViewBindings.findChildViewById(rootView, id);
      if (notificationSubject == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout. Any other root type throws
      // ClassCastException.
      return new NotificationEmailContentBinding((LinearLayout) rootView, notificationBody,
          notificationName, notificationSubject);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
