/*
 * Hosts the bottom-navigation shell of the app and starts two server calls each time it is
 * created: a version check that may show an update dialog, and a fetch of a promotional banner.
 * Navigation is wired between the NavHostFragment's controller, the action bar and the bottom bar,
 * with five destinations treated as top level. Both calls go through handlejsonRequest and answer
 * asynchronously, and their handlers touch views only while the activity is alive. The banner
 * overlay and the back key share state: while the banner is visible, Back hides it instead of
 * leaving.
 */
package weldenex.tokensoft.com.weldenex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    public NavController navController;
    NavHostFragment navHostFragment;
    BottomNavigationView nav_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Keeps the display on for as long as this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        nav_view = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications,R.id.navigation_subscription,R.id.navigation_contact)
                .build();

        navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        // The controller is looked up from the fragment container, so nav_host_fragment must
        // already be inflated; setContentView above provides that order.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        // Selecting a bottom-bar item navigates to the destination with the same id, and
        // navigating elsewhere updates the selected item.
        NavigationUI.setupWithNavController(navView, navController);
        local_store localstore=new local_store(MainActivity.this);
        // Without a stored email the user is treated as not signed in, and only the home and
        // contact items stay visible; with an email all five items keep the visibility set in the
        // menu.
        if(localstore.get_item(localstore.Email)==null){
            navView.getMenu().findItem(R.id.navigation_subscription).setVisible(false);
            navView.getMenu().findItem(R.id.navigation_notifications).setVisible(false);
            navView.getMenu().findItem(R.id.navigation_dashboard).setVisible(false);
        }
        // Both requests start here and may answer in either order, since neither depends on the
        // other.
        checkVersion();
        checkAfterbanner();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes views inflated for this activity pass through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    /**
     * Shows the banner overlay only when the get_splash_banner2 reply has status "true"; the image
     * is then loaded from the reply's link while a progress bar stands in for it.
     */
    public void checkAfterbanner(){
        RelativeLayout banner_dips = findViewById(R.id.afterB);
        ImageView img=banner_dips.findViewById(R.id.afterBanner);
        ImageView close=banner_dips.findViewById(R.id.close_promotion_banner);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing hides the whole overlay, which also lets the next Back press take the
                // default path.
                banner_dips.setVisibility(View.GONE);

            }
        });
        // Hidden before the request, so nothing shows when the server answers false, fails or
        // never answers.
        banner_dips.setVisibility(View.GONE);

        try {




        handlejsonRequest.getJsonObject("get_splash_banner2", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonResponse) {
                // A reply that comes after the screen is gone starts no image load on it.
                if (isDestroyed()) return;
                try {
                    if (jsonResponse.getString("status").equalsIgnoreCase("true")){
                        banner_dips.setVisibility(View.VISIBLE);
                        final LinearLayout image_dips=banner_dips.findViewById(R.id.banner_dips);
                        // The image container stays hidden and the spinner shows until Glide
                        // reports that the drawable is ready.
                        image_dips.setVisibility(View.GONE);
                        final ProgressBar pr=banner_dips.findViewById(R.id.progressBar2);
                        pr.setVisibility(View.VISIBLE);
                        // Glide ties this load to the activity's lifecycle.
                        Glide.with(MainActivity.this)
                                .load(jsonResponse.getString("link")).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Toast.makeText(MainActivity.this,"Unable to load Promotional Banner", Toast.LENGTH_LONG).show();
                                banner_dips.setVisibility(View.GONE);
                                // Returning false lets Glide go on with its own failure handling
                                // for the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                pr.setVisibility(View.GONE);
                                image_dips.setVisibility(View.VISIBLE);
                                // Returning false lets Glide put the drawable into img itself;
                                // returning true would leave img unchanged.
                                return false;
                            }
                        })
                                .into(img);


                    }

                } catch (JSONException e) {
                    // A reply without a link shows no banner.
                    banner_dips.setVisibility(View.GONE);
                    e.printStackTrace();
                }
                // The library's default handling runs after the banner logic.
                super.onSuccess(statusCode, headers, jsonResponse);
            }






        });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        final RelativeLayout banner_dips=findViewById(R.id.afterB);
        // Back first dismisses a visible banner; only when the banner is already hidden does the
        // default back handling run.
        if(banner_dips.getVisibility()==View.VISIBLE){
            banner_dips.setVisibility(View.GONE);
        }else{
            super.onBackPressed();

        }

    }
    /**
     * Posts the running version name to the server and, when the reply's status is "true", shows
     * an update dialog with the reply's HTML message. For example, with version name 1.63 the
     * endpoint string becomes versioncheckcruise24tv&version=1.63, and the form params stay empty.
     */
    public void checkVersion(){
        try {
            RequestParams params=new RequestParams();
            handlejsonRequest.postJsonObject("versioncheckcruise24tv&version="+globe.getInstance().versionCode,params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonResponse) {
                    // A screen that is gone can show no dialog.
                    if (isDestroyed()) return;
                    try {
                        if (jsonResponse.getString("status").equalsIgnoreCase("true")) {

                            // Android N added the overload of Html.fromHtml that takes flags;
                            // older versions have only the single-argument form, which is why the
                            // dialog is built twice with the same buttons.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                new AlertDialog.Builder(MainActivity.this).setTitle("New Update is Available.").setMessage(Html.fromHtml(jsonResponse.getString("message"), Html.FROM_HTML_MODE_LEGACY))
                                        .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                final String appPackageName = getPackageName();
                                                try {
                                                    // The market scheme opens a store app if one is
                                                    // installed; when no app handles it, startActivity
                                                    // throws ActivityNotFoundException and the web page
                                                    // of the same listing opens instead.
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                } catch (ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                }
                                            }
                                        }).setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // With compusory equal to "true" in any letter case,
                                            // declining closes this activity; a reply without that
                                            // key throws JSONException, which is printed, and the
                                            // activity stays open.
                                            if(jsonResponse.getString("compusory").equalsIgnoreCase("true")){
                                              finish();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).create().show();
                            }else{

                                // The same dialog for versions before N, parsing the message with
                                // the legacy single-argument fromHtml.
                                new AlertDialog.Builder(MainActivity.this).setTitle("New Update is Available.").setMessage(Html.fromHtml(jsonResponse.getString("message")))
                                        .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                final String appPackageName = getPackageName();
                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                } catch (ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                }
                                            }
                                        }).setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Same rule as above: only compusory equal to "true"
                                            // closes the activity.
                                            if(jsonResponse.getString("compusory").equalsIgnoreCase("true")){
                                                finish();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).create().show();
                            }

                        }


                    } catch (JSONException e) {
                        // A reply missing status or message ends up here; message is read while
                        // the builder is set up, so no dialog is shown.
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, jsonResponse);
                }







            });
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

}
