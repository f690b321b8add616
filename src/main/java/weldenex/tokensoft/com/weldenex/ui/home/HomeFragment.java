/*
 * Plays an HLS stream in an ExoPlayer view, lists active channels in a horizontal RecyclerView and
 * fills a schedule list. It also polls the device and subscription status every five seconds.
 * onCreateView binds the views, reads the stored email and device id, and builds the fullscreen
 * dialog. It then starts the channel request, which on success begins playback and lets a channel
 * tap switch streams, followed by the schedule request and the status poll. initializePlayer
 * replaces the player on each call and wires the quality button, whose choice becomes a track
 * override on that player's selector. The player and handler fields are shared by these paths and
 * by onPause and onDestroy.
 */
package weldenex.tokensoft.com.weldenex.ui.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Assertions;
import com.loopj.android.http.JsonHttpResponseHandler;

import weldenex.tokensoft.com.weldenex.MainActivity;
import weldenex.tokensoft.com.weldenex.R;
import weldenex.tokensoft.com.weldenex.channel;
import weldenex.tokensoft.com.weldenex.channellistAdapter;
import weldenex.tokensoft.com.weldenex.globe;
import weldenex.tokensoft.com.weldenex.handlejsonRequest;
import weldenex.tokensoft.com.weldenex.local_store;
import weldenex.tokensoft.com.weldenex.login;
import weldenex.tokensoft.com.weldenex.request;
import weldenex.tokensoft.com.weldenex.util;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    /**
     * Replaced on each initializePlayer call, paused in onPause, released in onDestroy, and
     * stopped by the poll when the device is rejected.
     */
    private SimpleExoPlayer player;
    private PlayerView simpleExoPlayerView;

    private String hlsVideoUri = "";
    private ProgressBar progressBar;

    Dialog mFullScreenDialog;
    Button fullscreen,sub;

    /**
     * True only while the player view sits inside mFullScreenDialog; the dialog's back handler
     * moves the view back only when this is set.
     */
    Boolean mExoPlayerFullscreen =false;

    //schedule
    LinearLayout sc_holder;
    /**
     * Hidden once a poll reply carries a substatus other than "false"; nothing here shows it
     * again.
     */
    RelativeLayout no_sub;

    View root,popupInputDialogView;

    /**
     * The device id comes from the local_store.alldata entry and the email from local_store.Email.
     * Both go into every status poll query.
     */
    String device_id;
    String email_str;
    util u;

    /**
     * Created by runSubCron; onDestroy clears all its callbacks so the self-reposting poll ends
     * with the fragment.
     */
    Handler handler;


    LinearLayoutManager HorizontalLayout ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_home, container, false);
        simpleExoPlayerView = root.findViewById(R.id.player_view);

        progressBar = root.findViewById(R.id.progressBar);

        no_sub = root.findViewById(R.id.no_sub);

        sc_holder = root.findViewById(R.id.sc_holder);

        quality_selected = root.findViewById(R.id.quality_selected);

        quality_btn = root.findViewById(R.id.quality_btn);

        // Stays hidden until the first player event in initializePlayer shows it, because the
        // quality dialog needs the selector's mapped track info.
        quality_btn.setVisibility(View.GONE);


        local_store lk = new local_store(HomeFragment.this.getActivity());
        email_str = lk.get_item(local_store.Email);
        device_id = lk.get_item(local_store.alldata);

        u = new util(HomeFragment.this.getActivity());
        sub = root.findViewById(R.id.sup);
        fullscreen = root.findViewById(R.id.fullscreen);
        fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openFullscreenDialog();

            }
        });

        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((MainActivity) HomeFragment.this.getActivity()).navController.navigate(R.id.navigation_subscription);
            }
        });

        // In fullscreen, back first restores sensor portrait and moves the player view back, then
        // super.onBackPressed handles the dialog itself.
        mFullScreenDialog = new Dialog(HomeFragment.this.getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (mExoPlayerFullscreen)
                {
                    HomeFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    closeFullscreenDialog();

                }
                super.onBackPressed();
            }
        };

        // load_channel_list shows the shared loading indicator, and the onFinish of either this
        // request or loadSche hides it, so whichever reply ends first removes it.
        load_channel_list();

        loadSche();
        runSubCron();
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if(player != null) {
            player.release();

        }
    }

    /**
     * Builds an HLS source for the given URL and a player limited to SD video by default. An
     * earlier player is released first, so a new channel replaces the current stream.
     */
    public void initializePlayer(String hlsURL) {
        if (player != null) {
            player.release();
        }

        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory();

        HlsMediaSource videoSource =new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(hlsURL));

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getContext());
        trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd());
        player = new SimpleExoPlayer.Builder(HomeFragment.this.getActivity()).setTrackSelector(trackSelector).build();


        // The listener is set again on every call and captures this call's trackSelector, so the
        // dialog acts on the current player's selector.
        quality_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkNotNull throws if the selector has not mapped any tracks yet.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
                for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {

                   int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                    if (rendererType == C.TRACK_TYPE_VIDEO) {
                        //that's video, so the track is for video...
                        videoRendererIndex = rendererIndex;
                        // Each pass overwrites groupIndex and qualities, so with several video
                        // groups only the last group's tracks are listed. For example, groups of 3
                        // and 4 tracks give four labels and groupIndex 1.
                        for (int t = 0; t < trackGroups.length; t++){
                            groupIndex = t;

                            qualities = new String[trackGroups.get(t).length];
                            for (int f = 0; f < trackGroups.get(t).length; f++) {
                                // The name provider turns each track's format into a readable
                                // label, and the label's index matches the track index inside the
                                // group.
                                String name = new DefaultTrackNameProvider(HomeFragment.this.getResources())
                                        .getTrackName(trackGroups.get(t).getFormat(f));
                                qualities[f] = name;
                            }
                        }

                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(HomeFragment.this.getActivity());
                builder.setTitle("Select Quality");

                builder.setPositiveButton("Close", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        dialog.dismiss();
                    }
                });

                // The chosen index is a track index inside that group; the override goes to the
                // video renderer and the built parameters are set on the selector.
                builder.setSingleChoiceItems(qualities, checkitem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Kept in a field so that reopening the dialog preselects the last choice.
                        checkitem = which;

                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());

                        DefaultTrackSelector.Parameters defaultParameters = trackSelector.getParameters();

                        DefaultTrackSelector.ParametersBuilder builder = defaultParameters.buildUpon();

                        // Uses the renderer index recorded when the dialog was opened, not a fresh
                        // search.
                        int trackType = mappedTrackInfo.getRendererType(videoRendererIndex);

                        if (trackType == C.TRACK_TYPE_VIDEO) {
                            //that's video, so the track is for video...
                            builder.clearSelectionOverrides(videoRendererIndex)
                                    .setRendererDisabled(videoRendererIndex, false);
                            // Picks one track in group groupIndex; choosing the second label, for
                            // example, gives tracks {1}.
                            DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, new int[]{checkitem});
                            builder.setSelectionOverride(videoRendererIndex, mappedTrackInfo.getTrackGroups(videoRendererIndex) , selectionOverride);
                            trackSelector.setParameters(builder);
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });
        // The source is set and prepared before the view is attached, and playback begins once the
        // player is ready.
        player.setMediaSource(videoSource);
        player.prepare();
        simpleExoPlayerView.setPlayer(player);
        player.setPlayWhenReady(true);

        // Either callback shows the quality button. Once a player has fired one of them, the
        // button stays visible across later channel switches.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {
                quality_btn.setVisibility(View.VISIBLE);

                Log.v("///","Player is ready");

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                Log.v("///","Tracks as been changed");
                quality_btn.setVisibility(View.VISIBLE);
            }
        });

    }

    public void load_channel_list(){

        try {
            handlejsonRequest.getJsonObject("loadactivechannel", new JsonHttpResponseHandler() {
                @Override
                public void onStart() {

                    u.showLoading("Loading , please wait..");

                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Only a "true" status lists the channels and starts playback of the
                        // stream from the server address setting.
                        if (response.getString("status").equalsIgnoreCase("true")) {
                            // Each channel must carry all five string keys. A missing key throws,
                            // and the exception is only printed, so that reply sets up neither the
                            // list nor playback.
                            JSONArray channels = response.getJSONArray("channels");
                            List<channel> channelList = new ArrayList<>();
                            for (int i = 0; i < channels.length(); i++) {
                                JSONObject c = channels.getJSONObject(i);
                                channel ch = new channel();
                                ch.setChannel_name(c.getString("channel_name"));
                                ch.setChannel_logo(c.getString("channel_logo"));
                                ch.setChannel_streaming_url(c.getString("channel_streaming_url"));
                                ch.setChannel_short_description(c.getString("channel_short_description"));
                                ch.setChannel_long_description(c.getString("channel_long_description"));
                                channelList.add(ch);
                            }
                            // A new layout manager and adapter replace the old ones on every
                            // successful reply.
                            HorizontalLayout = new LinearLayoutManager(HomeFragment.this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
                            RecyclerView channel_view = root.findViewById(R.id.channels);
                            channel_view.setLayoutManager(HorizontalLayout);
                            channel_view.setAdapter(new channellistAdapter(channelList, HomeFragment.this.getActivity(), new channellistAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(channel item) {
                                    // A tap restarts playback with that channel's URL, and
                                    // initializePlayer releases the current player first.
                                    initializePlayer(item.getChannel_streaming_url());
                                }
                            }));

                            initializePlayer(request.stream);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFinish() {

                    u.hideLoading();
                    super.onFinish();
                }
            });
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    public void loadSche(){
        try {
            handlejsonRequest.getJsonObject("getTvschedule", new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                // Only a JSON array reply is handled here; any other body leaves the schedule as
                // laid out.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    // An empty array keeps the existing rows, because removeAllViews runs only
                    // when there is at least one entry.
                    if (response.length() > 0){
                        sc_holder.removeAllViews();
                        for (int i = 0; i < response.length(); i++){
                            try {
                                JSONObject info = response.getJSONObject(i);


                                View view = LayoutInflater.from(sc_holder.getContext()).inflate(R.layout.schedule, null);

                                TextView name = view.findViewById(R.id.name);
                                TextView time = view.findViewById(R.id.time);



                                name.setText(info.getString("Programme"));

                                // Shows the range as "Fr - To", for example "08:00 - 09:00". An
                                // entry missing any key is skipped while the rest are still added.
                                time.setText(info.getString("Fr")+" - "+info.getString("To") );

                                sc_holder.addView(view);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Also hides the loading indicator started by load_channel_list.
                    u.hideLoading();
                    super.onFinish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void checksubStatus(final Runnable hand){
        try {
            // The path carries device_id, email and the globe account_type as query values on each
            // poll.
            handlejsonRequest.getJsonObject("checkDevice&device_id=" + device_id + "&email=" + email_str + "&accounttype=" + globe.getInstance().account_type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Device status is checked first. A "false" here stops playback and the
                        // poll and forces a login, and substatus is read only when the device is
                        // not rejected.
                        if (response.getString("Devicestatus").equalsIgnoreCase("false")) {

                            if (player != null) {

                                player.stop();

                                player.release();
                            }

                            // run() posts its next run right after starting this request, so by
                            // the time this reply arrives that pending run exists and is removed
                            // here.
                            handler.removeCallbacks(hand);

                            AlertDialog.Builder b = new AlertDialog.Builder(HomeFragment.this.getActivity());
                            fullscreen.setVisibility(View.GONE);
                            b.setTitle("Cruise TV Security");
                            // The dialog cannot be cancelled, so only OK leaves it; OK opens the
                            // login screen and finishes the host activity.
                            b.setCancelable(false);
                            b.setMessage(response.getString("message"));
                            b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    HomeFragment.this.getActivity().startActivity(new Intent(HomeFragment.this.getActivity(), login.class));
                                    HomeFragment.this.getActivity().finish();
                                }
                            });
                            b.create().show();
                        }
                        else if (!response.getString("substatus").equalsIgnoreCase("false"))
                        {
                            // A substatus of "false" leaves the fullscreen button and the no_sub
                            // panel as they were. A missing "substatus" key throws, and the
                            // exception is only printed.
                            fullscreen.setVisibility(View.VISIBLE);
                            no_sub.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    super.onSuccess(statusCode, headers, response);
                }
            });
        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    public void runSubCron(){
        // The runnable passes itself to checksubStatus so a rejected device can cancel it, then
        // reposts itself. The first check runs 5 s after the view is created, then about every 5
        // s, for example at 5, 10 and 15 s.
        final Runnable hand = new Runnable() {
            public void run() {

                checksubStatus(this);
                handler.postDelayed(this, 5000);
            }
        };
        // A view made again for the same fragment ends the earlier view's poll.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler();
        handler.postDelayed(hand,5000);
    }

    private void openFullscreenDialog() {
        // A view can have only one parent, so the player view is detached from its layout before
        // being added to the fullscreen dialog.
        HomeFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ((ViewGroup)simpleExoPlayerView.getParent()).removeView(simpleExoPlayerView);
        mFullScreenDialog.addContentView(simpleExoPlayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mExoPlayerFullscreen = true;
        mFullScreenDialog.show();
    }

    private void closeFullscreenDialog() {
        // Puts the player view back into the FrameLayout with id activity_main in this fragment's
        // layout, not into its original spot, then dismisses the dialog.
        HomeFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((ViewGroup)simpleExoPlayerView.getParent()).removeView(simpleExoPlayerView);
        ((FrameLayout)root.findViewById(R.id.activity_main)).addView(simpleExoPlayerView);
        mExoPlayerFullscreen = false;
        mFullScreenDialog.dismiss();
    }

    /**
     * Set when the quality dialog opens and read by its choice handler.
     */
    int groupIndex;
    int videoRendererIndex;
    ImageView quality_btn;
    AppCompatTextView quality_selected ;
    /**
     * Index of the chosen quality label; it starts at 0, so the first label is preselected until a
     * choice is made.
     */
    int checkitem = 0;
    Button selectTrack;
    String [] qualities;
    AlertDialog sh;
}
