/*
 * Wraps the views of the material_drawer_header layout in one object with a typed, non-null field
 * for each view. inflate attaches the layout to a parent the caller supplies and then hands that
 * parent to bind. bind can also be called on its own with a view that already holds the layout.
 * bind looks up all sixteen child views by id in a fixed order and throws at the first one that is
 * absent. Only bind calls the private constructor, so an instance exists only when every lookup
 * succeeded.
 */
package lv.inbox.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikepenz.materialdrawer.view.BezelImageView;

import lv.inbox.mailapp.R;

/**
 * Implements ViewBinding, so callers reach the hierarchy through getRoot and each named child
 * through its public final field; every field is set once in the constructor and never reassigned.
 */
public final class MaterialDrawerHeaderBinding implements ViewBinding {
    /**
     * The view that bind searched. For a binding made by inflate this is the parent passed in, not
     * a view created by the inflation.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final AppCompatButton mailPlusSubButton;

    @NonNull
    public final AppCompatButton mailPlusSubLogo;

    @NonNull
    public final AppCompatImageView materialDrawerAccountHeaderBackground;

    @NonNull
    public final BezelImageView materialDrawerAccountHeaderCurrent;

    @NonNull
    public final AppCompatTextView materialDrawerAccountHeaderCurrentBadge;

    @NonNull
    public final AppCompatTextView materialDrawerAccountHeaderEmail;

    @NonNull
    public final AppCompatTextView materialDrawerAccountHeaderName;

    @NonNull
    public final BezelImageView materialDrawerAccountHeaderSmallFirst;

    @NonNull
    public final AppCompatTextView materialDrawerAccountHeaderSmallFirstBadge;

    @NonNull
    public final BezelImageView materialDrawerAccountHeaderSmallSecond;

    @NonNull
    public final AppCompatTextView materialDrawerAccountHeaderSmallSecondBadge;

    @NonNull
    public final BezelImageView materialDrawerAccountHeaderSmallThird;

    @NonNull
    public final AppCompatTextView materialDrawerAccountHeaderSmallThirdBadge;

    @NonNull
    public final AppCompatImageView materialDrawerAccountHeaderTextSwitcher;

    /**
     * The layout guidelines are bound like the visible views, so a layout without them fails in
     * bind just as a missing button would.
     */
    @NonNull
    public final Guideline materialDrawerStatusbarGuideline;

    @NonNull
    public final Guideline materialDrawerTextGuideline;

    /**
     * Private, so construction happens only at the end of bind, after every argument has been
     * checked against null; it stores the references as given and does no lookups itself.
     */
    private MaterialDrawerHeaderBinding(@NonNull View rootView,
            @NonNull AppCompatButton mailPlusSubButton,
            @NonNull AppCompatButton mailPlusSubLogo,
            @NonNull AppCompatImageView materialDrawerAccountHeaderBackground,
            @NonNull BezelImageView materialDrawerAccountHeaderCurrent,
            @NonNull AppCompatTextView materialDrawerAccountHeaderCurrentBadge,
            @NonNull AppCompatTextView materialDrawerAccountHeaderEmail,
            @NonNull AppCompatTextView materialDrawerAccountHeaderName,
            @NonNull BezelImageView materialDrawerAccountHeaderSmallFirst,
            @NonNull AppCompatTextView materialDrawerAccountHeaderSmallFirstBadge,
            @NonNull BezelImageView materialDrawerAccountHeaderSmallSecond,
            @NonNull AppCompatTextView materialDrawerAccountHeaderSmallSecondBadge,
            @NonNull BezelImageView materialDrawerAccountHeaderSmallThird,
            @NonNull AppCompatTextView materialDrawerAccountHeaderSmallThirdBadge,
            @NonNull AppCompatImageView materialDrawerAccountHeaderTextSwitcher,
            @NonNull Guideline materialDrawerStatusbarGuideline,
            @NonNull Guideline materialDrawerTextGuideline) {
        this.rootView = rootView;
        this.mailPlusSubButton = mailPlusSubButton;
        this.mailPlusSubLogo = mailPlusSubLogo;
        this.materialDrawerAccountHeaderBackground = materialDrawerAccountHeaderBackground;
        this.materialDrawerAccountHeaderCurrent = materialDrawerAccountHeaderCurrent;
        this.materialDrawerAccountHeaderCurrentBadge = materialDrawerAccountHeaderCurrentBadge;
        this.materialDrawerAccountHeaderEmail = materialDrawerAccountHeaderEmail;
        this.materialDrawerAccountHeaderName = materialDrawerAccountHeaderName;
        this.materialDrawerAccountHeaderSmallFirst = materialDrawerAccountHeaderSmallFirst;
        this.materialDrawerAccountHeaderSmallFirstBadge = materialDrawerAccountHeaderSmallFirstBadge;
        this.materialDrawerAccountHeaderSmallSecond = materialDrawerAccountHeaderSmallSecond;
        this.materialDrawerAccountHeaderSmallSecondBadge =
                materialDrawerAccountHeaderSmallSecondBadge;
        this.materialDrawerAccountHeaderSmallThird = materialDrawerAccountHeaderSmallThird;
        this.materialDrawerAccountHeaderSmallThirdBadge =
                materialDrawerAccountHeaderSmallThirdBadge;
        this.materialDrawerAccountHeaderTextSwitcher = materialDrawerAccountHeaderTextSwitcher;
        this.materialDrawerStatusbarGuideline = materialDrawerStatusbarGuideline;
        this.materialDrawerTextGuideline = materialDrawerTextGuideline;
    }

    /**
     * After inflate this is the caller's parent container rather than a top-level view of this
     * layout, because bind was handed the parent.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates the header straight into parent and returns a binding rooted at parent; there is no
     * variant that inflates detached views.
     */
    @NonNull
    public static MaterialDrawerHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The parent is required because the views are attached to it and then searched for inside
        // it; a null parent fails here with the message "parent" before anything is inflated.
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        // With a non-null root, this two-argument inflate adds the inflated views to parent; its
        // return value is not used because bind searches parent itself.
        inflater.inflate(R.layout.material_drawer_header, parent);
        // If bind throws, the exception leaves inflate after the views have already been added to
        // parent.
        return bind(parent);
    }

    /**
     * A view found under an id but of a different type than its field would fail the typed
     * assignment with a ClassCastException, not take the missing-view path below.
     */
    @NonNull
    public static MaterialDrawerHeaderBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // The labeled block sends every failed lookup to one shared error path; control leaves it
        // only through a break, because the success path returns inside.
        missingId: {
            id = R.id.mail_plus_sub_button;
            AppCompatButton mailPlusSubButton = ViewBindings.findChildViewById(rootView, id);
            // The checks run in declaration order, so when several views are missing only the
            // first one is named in the exception.
            if (mailPlusSubButton == null) {
                break missingId;
            }

            id = R.id.mail_plus_sub_logo;
            AppCompatButton mailPlusSubLogo = ViewBindings.findChildViewById(rootView, id);
            if (mailPlusSubLogo == null) {
                break missingId;
            }

            id = R.id.material_drawer_account_header_background;
            AppCompatImageView materialDrawerAccountHeaderBackground = ViewBindings.findChildViewById(rootView, id);
            if (materialDrawerAccountHeaderBackground == null) {
                break missingId;
            }

            id = R.id.material_drawer_account_header_current;
            BezelImageView materialDrawerAccountHeaderCurrent = ViewBindings.findChildViewById(rootView, id);
            if (materialDrawerAccountHeaderCurrent == null) {
                break missingId;
            }

            id = R.id.material_drawer_account_header_current_badge;
            AppCompatTextView materialDrawerAccountHeaderCurrentBadge = ViewBindings.findChildViewById(rootView, id);
            if (materialDrawerAccountHeaderCurrentBadge == null) {
                break missingId;
            }

            id = R.id.material_drawer_account_header_email;
            AppCompatTextView materialDrawerAccountHeaderEmail = ViewBindings.findChildViewById(rootView, id);
            if (materialDrawerAccountHeaderEmail == null) {
                break missingId;
            }

            id = R.id.material_drawer_account_header_name;
            AppCompatTextView materialDrawerAccountHeaderName = ViewBindings.findChildViewById(rootView, id);
            if (materialDrawerAccountHeaderName == null) {
                break missingId;
            }

            id = R.id.material_drawer_account_header_small_first;
            BezelImageView materialDrawerAccountHeaderSmallFirst = ViewBindings.findChildViewById(rootView, id);
            if (materialDrawerAccountHeaderSmallFirst == null) {
                break missingId;
            }

            id = R.id.material_drawer_account_header_small_first_badge;
            AppCompatTextView materialDrawerAccountHeaderSmallFirstBadge =
                    ViewBindings.findChildViewById(rootView, id);
            if (materialDrawerAccountHeaderSmallFirstBadge == null) {
                break missingId;
            }

            id = R.id.material_drawer_account_header_small_second;
            BezelImageView materialDrawerAccountHeaderSmallSecond = ViewBindings.findChildViewById(rootView, id);
            if (materialDrawerAccountHeaderSmallSecond == null) {
                break missingId;
            }

            id = R.id.material_drawer_account_header_small_second_badge;
            AppCompatTextView materialDrawerAccountHeaderSmallSecondBadge =
                    ViewBindings.findChildViewById(rootView, id);
            if (materialDrawerAccountHeaderSmallSecondBadge == null) {
                break missingId;
            }

            id = R.id.material_drawer_account_header_small_third;
            BezelImageView materialDrawerAccountHeaderSmallThird = ViewBindings.findChildViewById(rootView, id);
            if (materialDrawerAccountHeaderSmallThird == null) {
                break missingId;
            }

            id = R.id.material_drawer_account_header_small_third_badge;
            AppCompatTextView materialDrawerAccountHeaderSmallThirdBadge =
                    ViewBindings.findChildViewById(rootView, id);
            if (materialDrawerAccountHeaderSmallThirdBadge == null) {
                break missingId;
            }

            id = R.id.material_drawer_account_header_text_switcher;
            AppCompatImageView materialDrawerAccountHeaderTextSwitcher = ViewBindings.findChildViewById(rootView, id);
            if (materialDrawerAccountHeaderTextSwitcher == null) {
                break missingId;
            }

            id = R.id.material_drawer_statusbar_guideline;
            Guideline materialDrawerStatusbarGuideline = ViewBindings.findChildViewById(rootView, id);
            if (materialDrawerStatusbarGuideline == null) {
                break missingId;
            }

            id = R.id.material_drawer_text_guideline;
            Guideline materialDrawerTextGuideline = ViewBindings.findChildViewById(rootView, id);
            if (materialDrawerTextGuideline == null) {
                break missingId;
            }

            // All sixteen lookups succeeded; the arguments follow the constructor's parameter
            // order, which matches the lookup order.
            return new MaterialDrawerHeaderBinding(rootView, mailPlusSubButton, mailPlusSubLogo,
                    materialDrawerAccountHeaderBackground, materialDrawerAccountHeaderCurrent,
                    materialDrawerAccountHeaderCurrentBadge, materialDrawerAccountHeaderEmail,
                    materialDrawerAccountHeaderName, materialDrawerAccountHeaderSmallFirst,
                    materialDrawerAccountHeaderSmallFirstBadge,
                    materialDrawerAccountHeaderSmallSecond,
                    materialDrawerAccountHeaderSmallSecondBadge,
                    materialDrawerAccountHeaderSmallThird,
                    materialDrawerAccountHeaderSmallThirdBadge,
                    materialDrawerAccountHeaderTextSwitcher, materialDrawerStatusbarGuideline,
                    materialDrawerTextGuideline);
        }
        // Example: if the first four lookups succeed and the current badge lookup returns null, id
        // still holds R.id.material_drawer_account_header_current_badge, and getResourceName turns
        // it into a package:type/entry name ending in
        // id/material_drawer_account_header_current_badge.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means bind either returns a binding with every field
        // set or fails.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
