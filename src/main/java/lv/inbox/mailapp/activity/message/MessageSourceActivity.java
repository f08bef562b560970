/*
 * Fetches the raw source of one message from the mail API and shows it as text, truncated to 64000
 * characters. onCreate reads the folder, message uid and account from the intent and starts the
 * load. A loading view covers the screen until the request succeeds, fails or completes.
 */
package lv.inbox.mailapp.activity.message;

import android.accounts.Account;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.TextView;

import com.github.dmstocking.optional.java.util.Optional;

import javax.inject.Inject;

import lv.inbox.auth.AuthenticationHelper;
import lv.inbox.mailapp.R;
import lv.inbox.mailapp.activity.AppStateFragmentActivity;
import lv.inbox.mailapp.rest.retrofit.MailApiService;
import lv.inbox.mailapp.rest.retrofit.ServiceBuilder;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.mailapp.widget.FullScreenLoadingProgress;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageSourceActivity extends AppStateFragmentActivity {

    private static final String TAG = "MessageSourceActivity";

    private String folder;
    private long msguid;
    private Account account;
    private TextView messageSource;
    private FullScreenLoadingProgress loading;

    @Inject
    ServiceBuilder.Factory serviceBuilderFactory;

    @Inject
    AuthenticationHelper authenticationHelper;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String gemiusId() {
        return "Message Source View";
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_source_layout);
        messageSource = (TextView) findViewById(R.id.message_source);
        // The text view takes the theme's background colour, which getThemedBackground resolves.
        messageSource.setBackgroundColor(getThemedBackground());
        loading = new FullScreenLoadingProgress(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        folder = intent.getStringExtra("FOLDER_KEY");
        // A missing uid defaults to 0.
        msguid = intent.getLongExtra("MSGUID_KEY", 0);
        account = new Account(intent.getStringExtra(Prefs.ACTIVE_USER),
                appConf.getAccountType());
        loadMessageSource();
    }

    private void loadMessageSource() {     
        // The client is built for the mail API endpoint and this account.
        final ServiceBuilder serviceBuilder = serviceBuilderFactory.create(
                appConf.getMapiEndpoint(), Optional.of(account));

        // The scalars converter hands the response body back as a plain String, which is what the
        // text view shows.
        final MailApiService mailApiService = serviceBuilder
                .setConverterFactory(ScalarsConverterFactory.create())
                .build(MailApiService.class);

        loading.show();

        subscriptions.add(mailApiService
               .messageEml(account.name, folder, msguid)
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(message -> {
                   // On success the text is truncated before display and the loading view is
                   // hidden.
                   messageSource.setText(cutoff(message));
                   loading.hide();
               }, e -> {
                   // On error the failure is logged and a fixed message is shown in place of the
                   // source.
                   Log.e(TAG, "Failed tp retreive message source", e);
                   messageSource.setText("Failed to fetch message source");
                   loading.hide();
               }, () -> {
                   loading.hide();
               }));
    }

    // Limits the shown source to its first 64000 characters
    private String cutoff(String view) {
        // For example, a 70000-character source keeps characters 0 to 63999, while one of 64000 or
        // fewer is returned unchanged.
        if (view.length() > 64000) {
            return view.substring(0, 64000);
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow closes the activity.
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public int getThemedBackground() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = this.getTheme();    
        // Passing true makes resolveAttribute follow references, so data holds the final resolved
        // value of colorBackground.
        theme.resolveAttribute(android.R.attr.colorBackground, typedValue, true);
        int color = typedValue.data;
        return color;
    }
}
