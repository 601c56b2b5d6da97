/*
 * Word-recitation screen that loads a resource's words with request 195 and shows each one as a
 * WordFragment in a pager that only the next button advances. On the last word it either submits
 * request 198 or opens StudyGuideActivity. The loading view shows progress, empty and error states
 * and retries through its reload listener. Selecting a page stops the shared AudioPlayer and posts
 * a WordPlayEvent for the new word. A guide image appears for 2 s after the words load and can be
 * tapped away. onDestroy drops pending handler callbacks, releases the player and clears
 * WordFragment.instance.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import de.greenrobot.event.EventBus;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.image.loader.ImageLoader;
import com.pelbelor.fep.aphone.event.CatalogStatusEvent;
import com.pelbelor.fep.aphone.event.CatalogUpdateEvent;
import com.pelbelor.fep.aphone.event.WordPlayEvent;
import com.pelbelor.fep.aphone.entity.ReciteWordEntity;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseGoldEntity;
import com.pelbelor.fep.aphone.entity.course.CourseResourceEntity;
import com.pelbelor.fep.aphone.fragment.study.WordFragment;
import com.pelbelor.fep.aphone.ui.RequestLoadingView;
import com.pelbelor.fep.aphone.ui.normal.HackyViewPager;
import com.pelbelor.fep.aphone.ui.normal.TextView;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.qlyy.aphone.R;

import java.util.ArrayList;
import java.util.List;

import zhl.common.base.BaseActivity;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

public class WordsActivity extends BaseActivity implements RequestCallback
{
    @ViewInject(R.id.tv_back)
    TextView backView;
    @ViewInject(R.id.bt_next)
    Button nextButton;
    @ViewInject(R.id.vp_words)
    HackyViewPager wordPager;
    @ViewInject(R.id.rl_loading)
    RequestLoadingView loadingView;
    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.sdv_guide)
    SimpleDraweeView guideImage;

    private CourseResourceEntity resource;
    private WordPagerAdapter adapter;
    /**
     * Replaced as a whole in onSuccess; the adapter reads it by position, so the adapter must be
     * notified after each replacement.
     */
    List<ReciteWordEntity> words = new ArrayList<ReciteWordEntity>();
    /**
     * onSuccess posts the first word's event only while this is -1.
     */
    private int currentIndex = -1;

    public static void start(Activity context, CourseResourceEntity resource)
    {
        Intent intent = new Intent(context, WordsActivity.class);
        intent.putExtra("RESOURCE", resource);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.words_activity);

        ViewUtils.inject(this);

        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent()
    {
        backView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        guideImage.setOnClickListener(this);
    }

    @Override
    public void initComponentValue()
    {
        resource = (CourseResourceEntity) getIntent().getSerializableExtra("RESOURCE");

        // A missing resource or empty content closes the screen before the typeface, pager or
        // request are set up.
        if (resource == null || resource.content.size() == 0)
        {
            finish();
            return;
        }

        Typeface tf_phoneic = Typeface.createFromAsset(getAssets(), "fonts/AndikaBasic.ttf");
        if (null != tf_phoneic)
        {
            titleView.setTypeface(tf_phoneic);
            nextButton.setTypeface(tf_phoneic);
        }

        titleView.setText(resource.title);
        loadWords();
        initPager();
    }

    private void initPager()
    {
        // Pages change only through setCurrentItem in onClick's next branch.
        wordPager.setPagingEnabled(false);
        wordPager.setPagingScroll(false);
        adapter = new WordPagerAdapter(getSupportFragmentManager());
        wordPager.setAdapter(adapter);
        wordPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Stops the previous word's audio before announcing the newly selected word.
                AudioPlayer.getInstance().stop();
                EventBus.getDefault().post(new WordPlayEvent(1, words.get(position).id));
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    /**
     * Collects each content item's material_id in order, plus the single catalog id, and flags
     * homework when homework_id is non-zero. The lists are final so the reload listener can resend
     * the same request.
     */
    private void loadWords()
    {
        final List<Integer> materialIds = new ArrayList<Integer>();
        for (int i = 0; i < resource.content.size(); i++)
        {
            materialIds.add(resource.content.get(i).material_id);
        }

        final List<Integer> catalog_ids = new ArrayList<Integer>();
        catalog_ids.add(resource.catalog_id);

        loadingView.setBackgroundColor(getResources().getColor(R.color.question_gray_bg));
        loadingView.setOnReloadListener(new RequestLoadingView.OnReloadListener()
        {
            @Override
            public void onReload()
            {
                loadingView.showLoading("正在加载单词信息，请稍候");
                execute(RequestFactory.create(195, materialIds, catalog_ids, resource.homework_id != 0), WordsActivity.this);
            }
        });

        loadingView.showLoading("正在加载单词信息，请稍候");
        execute(RequestFactory.create(195, materialIds, catalog_ids, resource.homework_id != 0), this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_back:
                finish();
                break;
            case R.id.bt_next:
                // Not last: advance by one, so with 5 words, index 3 moves to 4. At index 4 (size
                // − 1) the finish branch runs. With no words, size − 1 is −1, so it also goes to
                // the finish branch.
                if (wordPager.getCurrentItem() < words.size() - 1)
                {
                    wordPager.setCurrentItem(wordPager.getCurrentItem() + 1);
                }
                else
                {
                    // Matching gold skips the submit and opens the guide directly.
                    if (resource.get_gold != resource.gold)
                    {
                        // 金币数未更新
                        executeLoadingCanStop(RequestFactory.create(198,
                                resource.module_id,
                                10000,
                                4,
                                resource.index), this);
                    }
                    else
                    {
                        goStudyGuide(resource.get_gold);
                    }
                }
                break;
            case R.id.sdv_guide:
                v.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Removing callbacks drops a pending guide-hide so it cannot touch views after the screen
        // is gone.
        handler.removeCallbacksAndMessages(null);
        AudioPlayer.getInstance().release();
        WordFragment.instance = null;
        super.onDestroy();
    }

    /**
     * A result of -1 keeps the existing get_gold. This screen is not finished, so back from the
     * guide returns to the word pager.
     */
    private void goStudyGuide(int result)
    {
        if (result != -1)
        {
            resource.get_gold = result;
        }
        StudyGuideActivity.start(this, resource, false);
    }

    @Override
    public void onSuccess(Request request, Response response)
    {
        hideLoadingDialog();

        switch (request.getType())
        {
            case 195:
                if (response.isSuccess())
                {
                    // words is replaced rather than filled, so the adapter must be notified. That
                    // is only done when the list is non-empty. An answer without data counts as
                    // no words.
                    words = (List<ReciteWordEntity>) response.getData();
                    // Missing data becomes an empty list, so showResult receives a list and shows
                    // the empty message.
                    if (null == words)
                    {
                        words = new ArrayList<ReciteWordEntity>();
                    }
                    loadingView.showResult(words, "暂时没有单词信息哦");
                    if (null != words && words.size() > 0)
                    {
                        adapter.notifyDataSetChanged();
                        showGuide();
                        // Posted here because the pager does not fire onPageSelected for the
                        // initial page 0.
                        if (currentIndex == -1)
                        {
                            EventBus.getDefault().post(new WordPlayEvent(1, words.get(0).id));
                        }
                    }
                }
                else
                {
                    loadingView.showError(response.getMessage());
                }
                break;
            case 198:
                if (response.isSuccess())
                {
                    CourseGoldEntity entity = (CourseGoldEntity) response.getData();
                    // A successful answer without data is ignored and the screen stays.
                    if (null != entity)
                    {
                        CourseCatalogEntity catalog = new CourseCatalogEntity();
                        catalog.catalog_id = resource.catalog_id;
                        catalog.study_status = entity.catalog_study_status;
                        EventBus.getDefault().post(new CatalogStatusEvent(resource.catalog_id, 2));
                        EventBus.getDefault().post(new CatalogUpdateEvent(catalog, null));
                        goStudyGuide(entity.gold);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the guide image resource and hides it after 2000 ms; a tap hides it sooner through
     * onClick.
     */
    private void showGuide()
    {
        ImageLoader.display(guideImage, ImageLoader.getResUri(R.drawable.scratch_guide));
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                guideImage.setVisibility(View.GONE);
            }
        }, 2000);
    }

    @Override
    public void onFailure(Request request, String errMsg)
    {
        hideLoadingDialog();
        switch (request.getType())
        {
            case 195:
                // A load failure shows the error state, from which the reload listener can resend
                // request 195.
                loadingView.showError(errMsg);
                break;
            case 198:
                toast("提交结果失败，请重试");
                break;
            default:
                break;
        }
    }

    /**
     * The state adapter builds a new WordFragment for each position. Since the count follows
     * words, replacing the list and calling notifyDataSetChanged changes the number of pages.
     */
    private class WordPagerAdapter extends FragmentStatePagerAdapter
    {

        public WordPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return WordFragment.newInstance(words.get(position), true);
        }

        @Override
        public int getCount()
        {
            return words.size();
        }
    }
}
