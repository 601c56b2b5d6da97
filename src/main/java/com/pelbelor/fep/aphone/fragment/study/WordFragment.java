/*
 * Shows one ReciteWordEntity taken from the fragment arguments and reads its audio through the
 * shared AudioPlayer. It registers with EventBus in onCreate and unregisters in onDestroy, so
 * events reach it for its whole life, with or without a view. With autoPlay set, reading can start
 * three ways: a matching WordPlayEvent, onVisible while resumed, and onResume while the
 * user-visible hint is set. playShownWord keeps the last two from restarting a word this card is
 * already reading, and the static instance marks the card that started playback last.
 */
package com.pelbelor.fep.aphone.fragment.study;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.entity.ReciteWordEntity;
import com.pelbelor.fep.aphone.event.WordPlayEvent;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.image.loader.ImageLoader;
import com.pelbelor.qlyy.aphone.R;

import de.greenrobot.event.EventBus;
import zhl.common.base.BaseFragment;

/**
 * One word card of WordsActivity: picture, word, phonetic, meaning and example sentence. Its
 * word is read out when WordsActivity asks for it (WordPlayEvent of type 1 with its id) and when
 * the play button or the word is tapped.
 */
public class WordFragment extends BaseFragment {
    /**
     * Argument keys; values kept in the arguments are restored with the fragment when it is
     * recreated.
     */
    private static final String ARG_WORD = "WORD";
    private static final String ARG_AUTO_PLAY = "AUTO_PLAY";
    /** WordPlayEvent.type that asks a card to read its word. */
    private static final int PLAY_WORD = 1;

    /** The card that read its word last; WordsActivity clears it when it closes. */
    public static WordFragment instance;

    @ViewInject(R.id.sdv_word_img)
    SimpleDraweeView wordImage;
    @ViewInject(R.id.tv_word)
    TextView wordView;
    @ViewInject(R.id.tv_phonetic)
    TextView phoneticView;
    @ViewInject(R.id.iv_play)
    ImageView playView;
    @ViewInject(R.id.tv_meaning)
    TextView meaningView;
    @ViewInject(R.id.tv_sentence)
    TextView sentenceView;
    @ViewInject(R.id.tv_sentence_meaning)
    TextView sentenceMeaningView;

    /**
     * Never null after onCreate: missing arguments give an empty entity, whose null fields show as
     * empty text and disable playback.
     */
    private ReciteWordEntity word;
    private boolean autoPlay;

    /**
     * autoPlay: the card reads its word by itself when it is the page shown (WordPlayEvent, or
     * becoming the pager's current page); otherwise only when tapped.
     */
    public static Fragment newInstance(ReciteWordEntity word, boolean autoPlay) {
        WordFragment fragment = new WordFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_WORD, word);
        args.putBoolean(ARG_AUTO_PLAY, autoPlay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            word = (ReciteWordEntity) getArguments().getSerializable(ARG_WORD);
            autoPlay = getArguments().getBoolean(ARG_AUTO_PLAY, false);
        }
        if (word == null) {
            word = new ReciteWordEntity();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word, container, false);
        // Must run before initComponentEvent and initComponentValue, which use the injected views.
        ViewUtils.inject(this, view);
        initComponentEvent();
        initComponentValue();
        return view;
    }

    @Override
    public void initComponentEvent() {
        playView.setOnClickListener(this);
        wordView.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        // The phonetic symbols need the asset font, as the title of WordsActivity uses it.
        Typeface phonetic = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AndikaBasic.ttf");
        if (phonetic != null) {
            phoneticView.setTypeface(phonetic);
        }
        wordView.setText(word.word);
        phoneticView.setText(word.phonetic);
        meaningView.setText(word.meaning);
        sentenceView.setText(word.sentence);
        sentenceMeaningView.setText(word.sentence_meaning);
        // GONE frees the picture's space in the layout when there is no image.
        if (TextUtils.isEmpty(word.image_url)) {
            wordImage.setVisibility(View.GONE);
        } else {
            ImageLoader.display(wordImage, ImageLoader.getUri(word.image_url));
        }
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
        // between words with and without audio.
        playView.setVisibility(TextUtils.isEmpty(word.audio_url) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
            case R.id.tv_word:
                playWord();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(WordPlayEvent event) {
        // Every card on the bus gets each event, so the id check picks the one card whose word is
        // asked for; playWord touches no views, so this works even before onCreateView.
        if (autoPlay && event.type == PLAY_WORD && event.wordId == word.id) {
            playWord();
        }
    }

    /**
     * The pager's current page reads its word when it shows: the first word has no page change
     * (and its WordPlayEvent may come before this card exists).
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        // Before resume, onVisible skips playing and leaves it to onResume, which then sees the
        // visible hint.
        if (autoPlay && isResumed()) {
            playShownWord();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getUserVisibleHint limits this to the pager's current page, so neighbouring pages
        // resumed offscreen stay silent.
        if (autoPlay && getUserVisibleHint()) {
            playShownWord();
        }
    }

    /** Reads the word unless this card is already reading it. */
    private void playShownWord() {
        // Skips only when this card started the playback and it is still running, as when
        // onVisible and onResume both fire for one showing; if another card is reading, this card
        // plays anyway.
        if (instance == this && AudioPlayer.getInstance().isPlaying()) {
            return;
        }
        playWord();
    }

    private void playWord() {
        // With no audio, return before touching instance, so the last player's mark stays.
        if (TextUtils.isEmpty(word.audio_url)) {
            return;
        }
        // Marked before playing, so that playShownWord can tell this card owns the playback.
        instance = this;
        AudioPlayer.getInstance().play(word.audio_url, null, 0);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Clear only this card's own mark, so a card destroyed later does not wipe the mark of a
        // newer player.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
