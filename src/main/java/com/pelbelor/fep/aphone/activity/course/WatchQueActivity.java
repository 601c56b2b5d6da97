/*
 * Shows a resource's content items as pages of a ViewPager; each page has text and an optional
 * image, plus a play button, time label and seek bar when the item has an audio URL. One shared
 * AudioPlayer plays the selected page's audio. currentHolder and currentPosition decide which
 * page's controls the player listeners and the progress timer update. Page 0's audio starts from
 * instantiateItem and later pages start from onPageSelected. The next button, shown on the last
 * page, either sends request 198 and continues in onSuccess, marks homework done through a
 * ResourceUpdateEvent, or opens StudyGuideActivity.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import de.greenrobot.event.EventBus;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.CirclePageIndicator;
import com.pelbelor.image.loader.ImageLoader;
import com.pelbelor.fep.aphone.event.CatalogStatusEvent;
import com.pelbelor.fep.aphone.event.CatalogUpdateEvent;
import com.pelbelor.fep.aphone.event.ResourceUpdateEvent;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseGoldEntity;
import com.pelbelor.fep.aphone.entity.course.CourseResourceEntity;
import com.pelbelor.fep.aphone.ui.normal.Button;
import com.pelbelor.fep.aphone.ui.normal.TextView;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.media.MediaStateHolder;
import com.pelbelor.qlyy.aphone.R;

import java.util.Timer;
import java.util.TimerTask;

import zhl.common.base.BaseActivity;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;
import zhl.common.utils.LogUtil;

public class WatchQueActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
        RequestCallback
{
    private CourseResourceEntity resource;
    /**
     * Indexed by page position; instantiateItem fills only pages that have an audio URL, so
     * entries for pages without audio stay null.
     */
    private QuestionItemHolder[] holders;
    /**
     * Page whose controls follow the player; null until the first audio page is instantiated,
     * which is why the player listener callbacks check it.
     */
    private QuestionItemHolder currentHolder;

    private AudioPlayer player;
    private MediaStateHolder.PlayerListener playerListener;
    private MediaStateHolder.CompletionListener completionListener;

    private Timer progressTimer;

    /**
     * Page index that the play button uses to restart audio through playPage.
     */
    private int currentPosition;

    /**
     * 是否处于拖动中
     */
    private boolean seeking = false;
    /**
     * 是否是第一次打开页面
     */
    private boolean firstPage = true;

    private int pauseIcon = R.drawable.media_pause_green2;
    private int playIcon = R.drawable.media_start_green2;

    public static void start(Activity context, CourseResourceEntity resource)
    {
        Intent intent = new Intent(context, WatchQueActivity.class);
        // Read back under the same "RESOURCE" key in initComponentValue.
        intent.putExtra("RESOURCE", resource);
        context.startActivity(intent);
    }

    @ViewInject(R.id.tv_back)
    TextView backView;
    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.vp_ques)
    ViewPager questionPager;
    @ViewInject(R.id.indicator)
    CirclePageIndicator pageIndicator;
    @ViewInject(R.id.btn_next)
    Button nextButton;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_ques_activity);

        ViewUtils.inject(this);

        initComponentEvent();
        initComponentValue();
    }

    @Override public void initComponentEvent()
    {
        nextButton.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override public void initComponentValue()
    {
        resource = (CourseResourceEntity) getIntent().getSerializableExtra("RESOURCE");
        // An empty content list closes the screen before the pager or player is set up, so the
        // lifecycle methods later find player null.
        if (resource.content == null || resource.content.size() == 0)
        {
            finish();
            return;
        }

        titleView.setText(resource.title);

        questionPager.setAdapter(new QuestionPagerAdapter());
        questionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override public void onPageSelected(int position)
            {
                // Reaching the last page shows the next button, and nothing in this class hides it
                // again.
                if (position == resource.content.size() - 1)
                {
                    nextButton.setVisibility(View.VISIBLE);
                }
                // Pages without audio return here, so currentHolder and currentPosition keep
                // pointing at the last audio page.
                if (TextUtils.isEmpty(resource.content.get(position).audio_url))
                {
                    return;
                }
                currentHolder = holders[position];
                currentHolder.seekBar.setOnSeekBarChangeListener(WatchQueActivity.this);
                currentPosition = position;
                // Each audio page restarts its own audio from the beginning when selected.
                playPage(position);
            }

            @Override public void onPageScrollStateChanged(int state)
            {

            }
        });
        pageIndicator.setViewPager(questionPager);

        questionPager.setCurrentItem(0);
        // Keeping every page alive stops the pager from destroying views that holders still
        // references.
        questionPager.setOffscreenPageLimit(resource.content.size());
        // With one item no page change ever fires, so the button is shown directly.
        if (resource.content.size() == 1)
        {
            nextButton.setVisibility(View.VISIBLE);
        }

        // Allocated after setAdapter; instantiateItem writes into it, so it must exist before the
        // pager first lays out its pages.
        holders = new QuestionItemHolder[resource.content.size()];

        // initPlayer must also run before that layout, because instantiateItem calls playPage for
        // page 0.
        initPlayer();
    }

    private void initPlayer()
    {
        // The player is a singleton, and playPage sets this activity's listener again before each
        // play.
        player = AudioPlayer.getInstance();
        playerListener = new MediaStateHolder.PlayerListener()
        {
            @Override public void onStop()
            {
                if (currentHolder != null)
                {
                    currentHolder.playButton.setImageResource(playIcon);
                }
            }

            @Override public void onPlay()
            {
                if (currentHolder != null)
                {
                    LogUtil.log("total:" + player.getDuration());
                    // The seek bar max is the duration in milliseconds, so getCurrentPosition
                    // values and seekTo(progress) use the same unit.
                    currentHolder.seekBar.setMax(player.getDuration());
                    currentHolder.playButton.setImageResource(pauseIcon);
                    startProgressTimer();
                }
            }

            @Override public void onPause()
            {
                if (currentHolder != null)
                {
                    currentHolder.playButton.setImageResource(playIcon);
                }
            }

            @Override public void onComplete()
            {
                if (currentHolder != null)
                {
                    currentHolder.playButton.setImageResource(playIcon);
                    currentHolder.timeView.setText("0:00/0:00");
                    currentHolder.seekBar.setProgress(0);
                    // The player is reset after completion, so the next tap on the play button
                    // reaches playPage through the state checks in onClick.
                    player.reset();
                }
            }
        };
        completionListener = new MediaStateHolder.CompletionListener()
        {
            @Override public void onCompletion()
            {
                currentHolder.timeView.setText("0:00/0:00");
                currentHolder.seekBar.setProgress(0);
                player.reset();
            }
        };
        player.setPlayerListener(playerListener);
    }

    /**
     * Each page's play button shares the id iv_playerState, so onClick handles every page's button
     * in one case.
     */
    private void playPage(int position)
    {
        player.setPlayerListener(playerListener);
        player.play(resource.content.get(position).audio_url,
                                            completionListener,
                                            0);
        currentHolder.playButton.setOnClickListener(this);
    }

    private void startProgressTimer()
    {
        // A new Timer is created on each onPlay, and the one before it is cancelled. Each one
        // cancels itself on the first tick after playback stops.
        if (progressTimer != null)
        {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        TimerTask progressTask = new TimerTask()
        {
            @Override public void run()
            {
                if (!player.isPlaying())
                {
                    progressTimer.cancel();
                }
                else
                {
                    // TimerTask runs on the timer's own thread, so view updates are posted through
                    // handler to run on the UI thread.
                    handler.post(new Runnable()
                    {
                        @Override public void run()
                        {
                            if (currentHolder == null)
                            {
                                return;
                            }
                            String time = formatTime(player.getCurrentPosition()) + "/" + formatTime(player.getDuration());
                            // While the user drags, ticks leave the thumb and label alone so they
                            // don't fight the drag.
                            if (!seeking)
                            {
                                currentHolder.seekBar.setProgress(player.getCurrentPosition());
                                currentHolder.timeView.setText(time);
                            }
                        }
                    });
                }
            }
        };
        // Starts ticking immediately and then every 300 ms.
        progressTimer.schedule(progressTask, 0, 300);
    }

    /**
     * Converts milliseconds to m:ss; for 65432 ms the value is 65 s, so seconds is 5 and the
     * result is "1:05". Minutes are not capped, so 3600000 gives "60:00".
     */
    public static String formatTime(int time)
    {
        String timeString;
        int second = time / 1000 % 60;
        if (second < 10)
        {
            timeString = time / 1000 / 60 + ":0" + (time / 1000) % 60;
        }
        else
        {
            timeString = time / 1000 / 60 + ":" + (time / 1000) % 60;
        }
        return timeString;
    }

    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_next:
                // If the earned gold differs from the resource's gold, request 198 is sent and the
                // flow continues in onSuccess instead of here.
                if (nextButton.getVisibility() == View.VISIBLE)
                {
                    if (resource.get_gold != resource.gold)
                    {
                        // 金币数未更新
                        executeLoadingCanStop(RequestFactory.create(198,
                                resource.module_id,
                                10000,
                                4,
                                resource.index), this);
                        break;
                    }
                }
                // For homework, a score of -1 leaves the screen open and does nothing else; any
                // other score is replaced with 10000 and posted before the screen closes.
                if (resource.homework_id != 0)
                {
                    // 作业
                    if (resource.score != -1)
                    {
                        resource.score = 10000;
                        EventBus.getDefault().post(new ResourceUpdateEvent(resource));
                        finish();
                    }
                    break;
                }
                // Non-homework resources whose gold matches go straight to the guide with their
                // current get_gold.
                goStudyGuide(resource.get_gold);
                break;
            // Toggles by player state: playing pauses, finished restarts the page, paused resumes,
            // and any other state plays the page from the start.
            case R.id.iv_playerState:
                if (player.isPlaying())
                {
                    player.pause();
                    break;
                }
                if (player.getState() == MediaStateHolder.MediaState.MEDIA_FINISHED)
                {
                    playPage(currentPosition);
                    break;
                }
                if (player.getState() == MediaStateHolder.MediaState.MEDIA_PAUSED)
                {
                    player.resume();
                    break;
                }
                playPage(currentPosition);
                break;
            default:
                break;
        }
    }

    /**
     * A result of -1 keeps the existing get_gold, while any other value overwrites it; for
     * example, 5 sets get_gold to 5. The screen then closes.
     */
    private void goStudyGuide(int result)
    {
        if (result != -1)
        {
            resource.get_gold = result;
        }
        StudyGuideActivity.start(this, resource, false);
        finish();
    }

    @Override public void onSuccess(Request request, Response response)
    {
        hideLoadingDialog();

        switch (request.getType())
        {
            case 198:
                // An unsuccessful response only hides the loader, so the user stays here and can
                // tap next again.
                if (response.isSuccess())
                {
                    CourseGoldEntity entity = (CourseGoldEntity) response.getData();
                    // The catalog sent in the update event carries only the id and the study
                    // status from the response.
                    CourseCatalogEntity catalog = new CourseCatalogEntity();
                    catalog.catalog_id = resource.catalog_id;
                    catalog.study_status = entity.catalog_study_status;
                    EventBus.getDefault().post(new CatalogStatusEvent(resource.catalog_id, 2));
                    EventBus.getDefault().post(new CatalogUpdateEvent(catalog, null));
                    goStudyGuide(entity.gold);
                }
                break;
            default:
                break;
        }
    }

    @Override public void onFailure(Request request, String errMsg)
    {
        hideLoadingDialog();
        switch (request.getType())
        {
            case 198:
                toast("提交结果失败，请重试");
                break;
            default:
                break;
        }
    }

    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {

    }

    @Override public void onStartTrackingTouch(SeekBar seekBar)
    {
        seeking = true;
    }

    /**
     * After seeking, seeking stays true for another 200 ms, so timer ticks in that window cannot
     * move the thumb away from the new position.
     */
    @Override public void onStopTrackingTouch(SeekBar seekBar)
    {
        player.seekTo(seekBar.getProgress());
        handler.postDelayed(new Runnable()
        {

            @Override public void run()
            {
                seeking = false;
            }
        }, 200);
    }

    @Override protected void onResume()
    {
        super.onResume();
        // Pairs with onPause: audio paused by leaving the screen resumes on return, and other
        // states are left alone.
        if (player != null && player.getState() == MediaStateHolder.MediaState.MEDIA_PAUSED)
        {
            player.resume();
        }
    }

    @Override public void onPause()
    {
        super.onPause();
        if (player != null)
        {
            player.pause();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (player != null)
        {
            // Releases the shared player when the screen is destroyed.
            player.release();
        }
    }

    private class QuestionPagerAdapter extends PagerAdapter
    {
        @Override public int getCount()
        {
            return resource.content.size();
        }

        @Override public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }

        @Override public Object instantiateItem(ViewGroup container, int position)
        {
            // Each call inflates a fresh view and holder; because all pages stay alive, this runs
            // once per page in normal use.
            View itemView = LayoutInflater.from(getBaseContext())
                    .inflate(R.layout.watch_ques_item, container, false);
            QuestionItemHolder holder = new QuestionItemHolder(itemView);
            holder.contentView.setText(resource.content.get(position).material_content);
            if (!TextUtils.isEmpty(resource.content.get(position).image_url))
            {
                ImageLoader.display(holder.image, ImageLoader.getUri(resource.content.get(position).image_url));
                holder.image.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.image.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(resource.content.get(position).audio_url))
            {
                holder.seekLayout.setVisibility(View.VISIBLE);
                holders[position] = holder;
                // Page 0's audio starts here because the initial selection of page 0 does not fire
                // onPageSelected. The firstPage flag stops a re-instantiated page 0 from starting
                // again, and when page 0 has no audio nothing plays until an audio page is
                // selected.
                if (firstPage && position == 0)
                {
                    firstPage = false;
                    currentHolder = holder;
                    currentHolder.seekBar.setOnSeekBarChangeListener(WatchQueActivity.this);
                    currentPosition = 0;
                    playPage(0);
                }
            }
            else
            {
                holder.seekLayout.setVisibility(View.GONE);
            }
            container.addView(holder.root);
            // The root view itself is the page key, which is why isViewFromObject compares by
            // identity.
            return holder.root;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object)
        {
            if (object instanceof View)
            {
                container.removeView((View) object);
            }
        }
    }

    /**
     * Binds one page's widgets by injecting from that page's root view.
     */
    static class QuestionItemHolder
    {
        @ViewInject(R.id.ll_seekBar)
        LinearLayout seekLayout;
        @ViewInject(R.id.sdv_question_img)
        SimpleDraweeView image;
        @ViewInject(R.id.tv_ques_content)
        TextView contentView;
        @ViewInject(R.id.iv_playerState)
        ImageView playButton;
        @ViewInject(R.id.tv_playerTime)
        TextView timeView;
        @ViewInject(R.id.seekBar)
        SeekBar seekBar;

        View root;

        public QuestionItemHolder(View root)
        {
            ViewUtils.inject(this, root);
            this.root = root;
        }
    }
}
