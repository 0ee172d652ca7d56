/*
 * The intro fragment lives in the platform fragment manager and is never removed; only its
 * container is hidden. The forms live in the support manager, and updateVisibility shows either
 * the form container or the intro container depending on whether a form is attached.
 * onLoginAttempt picks the Google or the email request and shows a progress dialog. The response
 * then goes either to onLoggedIn, which stores the user and opens onboarding, or to onLoginFailed,
 * which maps the HTTP status to a message. Google sign-in passes from onPlusClientReady through
 * GoogleTokenTask and onTokenReceived back into onLoginAttempt, with the token as the password.
 */
package com.duolingo.testcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.duolingo.testcenter.login.GetStartedFragment;
import com.duolingo.testcenter.login.GoogleTokenTask;
import com.duolingo.testcenter.login.IntroFlowFragment;
import com.duolingo.testcenter.login.LoginFragment;
import com.duolingo.testcenter.login.LoginListener;
import com.duolingo.testcenter.login.TokenCallback;
import com.duolingo.testcenter.login.plus.PlusClient;
import com.duolingo.testcenter.login.plus.PlusClientListener;
import com.duolingo.testcenter.login.plus.ProgressDialogFragment;
import com.duolingo.testcenter.managers.UserManager;
import com.duolingo.testcenter.models.User;
import com.duolingo.testcenter.networking.NetworkClient;
import com.duolingo.testcenter.support.RxTransformers;
import com.google.android.gms.plus.model.people.Person;

import java.net.HttpURLConnection;
import retrofit.RetrofitError;
import rx.Observable;
import rx.Subscriber;

/**
 * The login: the intro pages with "Get started" and "Sign in" buttons under them, which open the
 * sign-up ({@link GetStartedFragment}) or sign-in ({@link LoginFragment}) form in place of the
 * intro. Login attempts go to the test center server; a success stores the user and opens the
 * exam's onboarding. Google sign-in arrives as a connected client, then a token.
 */
public class LoginActivity extends FragmentActivity
        implements LoginListener, PlusClientListener, TokenCallback {
    /**
     * View names for onNavigate. Any name other than VIEW_SIGN_IN opens the sign-up form.
     */
    public static final String VIEW_SIGN_UP = "signup";
    public static final String VIEW_SIGN_IN = "signin";
    /**
     * The dialog is found again by this tag, which keeps at most one progress dialog shown.
     */
    private static final String TAG_PROGRESS = "LoginActivity.progress";

    private TextView messageView;
    /** The email of the last attempt; the sign-in form starts with it. */
    private String lastEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        messageView = (TextView) findViewById(R.id.login_message);
        // The intro is added only on first creation; after recreation the platform manager
        // restores it, and only lastEmail needs reading back.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.login_intro_container, new IntroFlowFragment()).commit();
        } else {
            lastEmail = savedInstanceState.getString("lastEmail");
        }
        findViewById(R.id.login_get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigate(VIEW_SIGN_UP);
            }
        });
        findViewById(R.id.login_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigate(VIEW_SIGN_IN);
            }
        });
        // After recreation, this shows the restored form rather than the intro.
        updateVisibility();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lastEmail", lastEmail);
    }

    @Override
    public void onBackPressed() {
        // While a form is shown, back returns to the intro instead of leaving the activity.
        if (getSupportFragmentManager().findFragmentById(R.id.login_form_container) != null) {
            showForm(null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the form in place of the intro, or the intro again for null. The previous form's
     * email and social fragments, which it added to this activity's manager, go with it.
     */
    private void showForm(Fragment form) {
        messageView.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The form and the email and social fragments are removed in one transaction, so no
        // fragment from the previous form stays behind.
        for (int id : new int[] {R.id.login_form_container,
                R.id.login_fragment_email_container, R.id.login_fragment_social_container}) {
            Fragment old = fm.findFragmentById(id);
            if (old != null) {
                transaction.remove(old);
            }
        }
        if (form != null) {
            transaction.add(R.id.login_form_container, form);
        }
        transaction.commit();
        // Running the transaction now lets updateVisibility's findFragmentById see the new form;
        // otherwise it would still find the old one.
        fm.executePendingTransactions();
        updateVisibility();
    }

    private void updateVisibility() {
        boolean formShown = getSupportFragmentManager().findFragmentById(R.id.login_form_container) != null;
        findViewById(R.id.login_form_container).setVisibility(formShown ? View.VISIBLE : View.GONE);
        findViewById(R.id.login_intro_container).setVisibility(formShown ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onNavigate(String viewName) {
        showForm(VIEW_SIGN_IN.equals(viewName)
                ? LoginFragment.newInstance(lastEmail) : new GetStartedFragment());
    }

    @Override
    public void onLoginAttempt(String email, String password, boolean isSignUp, final String accountName) {
        // The email is recorded before the request, so the sign-in form starts with it even after
        // a failure. For Google it is the account name.
        lastEmail = email;
        onLoadingChanged(true);
        NetworkClient client = DuoApplication.getInstance().getNetworkClient();
        Observable<User> request = accountName != null
                ? client.getCertService().loginWithGoogle(password)
                : client.getCertService().login(email, password, isSignUp);
        request
                .compose(RxTransformers.<User>observeOnActivity(this))
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        onLoginFailed(error, accountName != null);
                    }

                    @Override
                    public void onNext(User user) {
                        onLoggedIn(user);
                    }
                });
    }

    private void onLoggedIn(User user) {
        onLoadingChanged(false);
        // The user is stored before onboarding is opened.
        new UserManager(this).setUser(user);
        onWorkDone();
    }

    private void onLoginFailed(Throwable error, boolean google) {
        onLoadingChanged(false);
        // The status is 0 when the error is not a RetrofitError or has no response, such as when
        // no reply was received.
        int status = error instanceof RetrofitError && ((RetrofitError) error).getResponse() != null
                ? ((RetrofitError) error).getResponse().getStatus() : 0;
        // 409 maps to "taken"; any status other than 403, including 0, maps to the network
        // message; 403 maps to the Google or password message. For example, a 403 on a Google
        // login shows login_error_google.
        int messageId = status == HttpURLConnection.HTTP_CONFLICT ? R.string.login_error_taken
                : status != HttpURLConnection.HTTP_FORBIDDEN ? R.string.login_error_network
                : google ? R.string.login_error_google : R.string.login_error_password;
        onError(getString(messageId));
    }

    @Override
    public void onError(String message) {
        showMessage(message, R.color.orange);
    }

    @Override
    public void onShowMessage(String message) {
        showMessage(message, R.color.black_text);
    }

    private void showMessage(String message, int colorId) {
        // colorId is a color resource id, resolved to a color here.
        messageView.setTextColor(getResources().getColor(colorId));
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWorkDone() {
        startActivity(new Intent(this, ExamOnboarding2Activity.class));
        finish();
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment progress = (DialogFragment) fm.findFragmentByTag(TAG_PROGRESS);
        // The dialog is shown only if none exists. Executing the transaction at once lets an
        // immediate second call find it by its tag and not show a duplicate.
        if (loading && progress == null) {
            ProgressDialogFragment.newInstance().show(fm, TAG_PROGRESS);
            fm.executePendingTransactions();
        } else if (!loading && progress != null) {
            // Dismissing while allowing state loss lets a response that arrives after
            // onSaveInstanceState still close the dialog.
            progress.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPlusClientReady(PlusClient client) {
        // The task receives this activity as its callback, and the token comes back in
        // onTokenReceived.
        new GoogleTokenTask(client.getAccountName(), client.getPerson(), this).execute();
    }

    @Override
    public void onTokenReceived(String accountName, Person person, String token) {
        // An empty token counts as a failed Google sign-in; the token must not be null, or isEmpty
        // throws.
        if (token.isEmpty()) {
            onError(getString(R.string.login_error_google));
        } else {
            // The account name is passed both as the email and as the Google marker, and isSignUp
            // is false because the Google request ignores it.
            onLoginAttempt(accountName, token, false, accountName);
        }
    }
}
