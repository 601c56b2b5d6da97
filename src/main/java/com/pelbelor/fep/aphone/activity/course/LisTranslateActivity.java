/*
 * Shows the English text of a listened passage, with its tagged phrases made into spans, and a
 * Chinese remark that can be toggled. onCreate wires the show-translation and back buttons.
 * initComponentValue then loads the QInfoEntity extra and, unless that closed the screen, strips
 * the tag markup and attaches a TagSpan for each tagged phrase that has arrow text. It also builds
 * a TextHighlighter on the English view and sets the remark. The show-translation button flips
 * translateLayout between visible and gone, and onDestroy releases the highlighter.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.entity.question.QDetailEntity;
import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.ui.highlight.TextHighlighter;
import com.pelbelor.fep.aphone.ui.normal.TextView;
import com.pelbelor.fep.aphone.util.span.TagSpan;
import com.pelbelor.qlyy.aphone.R;
import zhl.common.base.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 听后翻译
 */
public class LisTranslateActivity extends BaseActivity {

    private static final String QUESTION_KEY = "QUESTION";

    /**
     * Tracks translateLayout's visibility; it starts false, so the first tap shows the layout.
     */
    private boolean translationVisible = false;
    @ViewInject(R.id.rl_listen_translate)
    private RelativeLayout translateLayout;
    @ViewInject(R.id.tv_show_translate)
    private TextView showTranslateButton;
    @ViewInject(R.id.tv_chinese_txt)
    private TextView chineseText;
    @ViewInject(R.id.tv_english_txt)
    private TextView englishText;
    @ViewInject(R.id.tv_back)
    private TextView backButton;

    private TextHighlighter highlighter;
    private QInfoEntity question;
    private QDetailEntity questionDetail;
    /**
     * Trunk content with all tag markup removed; the English view displays it and every span
     * position indexes into it.
     */
    private String plainText;

    public static void start(Context context, QInfoEntity question) {
        Intent intent = new Intent(context, LisTranslateActivity.class);
        intent.putExtra(QUESTION_KEY, question);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_translate_activity);
        ViewUtils.inject(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        showTranslateButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        loadQuestion();
        // nothing to show when there was no question
        if (isFinishing()) {
            return;
        }
        setupEnglishText();
        setupHighlighter();
        showRemark();
    }

    private void loadQuestion() {
        question = (QInfoEntity) getIntent().getSerializableExtra(QUESTION_KEY);
        if (question == null) {
            finish();
            return;
        }
        questionDetail = question.getQuestionDetail();
    }

    private void setupEnglishText() {
        // Order matters: highlightTags builds its SpannableString from the plainText that
        // stripTags sets.
        stripTags();
        highlightTags();
        // A transparent highlight keeps tapped spans from being tinted, and LinkMovementMethod
        // routes touches on the text to clickable spans.
        englishText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        englishText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void stripTags() {
        // Removes opening tags with a digit id, and closing tags, while keeping the text between
        // them. Example: a<tag id="3">bc</tag>d becomes abcd.
        Pattern pattern = Pattern.compile("<tag\\sid=\"(\\d*?)\">|</tag>"); //去标签
        Matcher matcher = pattern.matcher(questionDetail.trunk.content);
        plainText = matcher.replaceAll("");
    }

    private void highlightTags() {
        // Group 1 is the id and group 2 the tagged text; the lazy .*? ends each match at the
        // nearest closing tag.
        Pattern pattern = Pattern.compile("<tag\\sid=\"(\\d*)\">(.*?)</tag>");
        Matcher matcher = pattern.matcher(questionDetail.trunk.content);
        SpannableString spannableString = new SpannableString(plainText);
        // n: total length of the tag markup removed before the current match
        int n = 0;
        while (matcher.find()) {
            if (matcher.group() != null) {
                String spannedText = getArrowText(Integer.parseInt(matcher.group(1)));
                int arrowStartIndex = matcher.start(0);
                int arrowEndIndex = matcher.end(0);
                int spannedStartIndex = matcher.start(2);
                int spannedEndIndex = matcher.end(2);
                // offset maps raw positions into plainText: it is the markup removed before this
                // match plus this opening tag's length. Example: in a<tag id="3">bc</tag>d the
                // tagged text sits at 13..15, the opening tag is 12 long and the closing one 6. So
                // offset is 12, the span lands at 1..3 in abcd, and n becomes 18 for the next
                // match.
                int offset = n + (spannedStartIndex - arrowStartIndex);
                n = offset + (arrowEndIndex - spannedEndIndex);
                spannedStartIndex = spannedStartIndex - offset;
                spannedEndIndex = spannedEndIndex - offset;
                // Tags whose id has no arrow text stay plain, though their markup is still counted
                // in n.
                if (spannedText.length() != 0) {
                    TagSpan span = new TagSpan(spannedStartIndex, spannedEndIndex, spannedText, this, englishText);
                    // INCLUSIVE_INCLUSIVE lets the span grow over text inserted at either edge.
                    spannableString.setSpan(span, span.getStart(), span.getEnd(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        englishText.setText(spannableString);
    }

    /**
     * Linear search of the detail's arrows for the first with this id; returns an empty string
     * when there are no arrows or no id matches.
     */
    private String getArrowText(int id) {
        if (questionDetail.arrows != null && questionDetail.arrows.size() > 0) {
            for (int n = 0; n < questionDetail.arrows.size(); n++) {
                if (questionDetail.arrows.get(n).id == id) {
                    return questionDetail.arrows.get(n).text;
                }
            }
        }
        return "";
    }

    private void setupHighlighter() {
        TextHighlighter.Builder builder = new TextHighlighter.Builder(englishText);
        // Orange highlight, size 20 and a translucent orange background, applied to the English
        // view.
        builder.setHighlightColor(getResources().getColor(R.color.orange))
                .setSize(20f)
                .setBackgroundColor(getResources().getColor(R.color.orange_transparent));
        highlighter = builder.build();
    }

    private void showRemark() {
        chineseText.setText(question.remark);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_show_translate:
                if (!translationVisible) {
                    translateLayout.setVisibility(View.VISIBLE);
                    translationVisible = true;
                } else {
                    translateLayout.setVisibility(View.GONE);
                    translationVisible = false;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // highlighter stays null when the screen closed early for a missing question, hence the
        // check; it is released before the base onDestroy.
        if (highlighter != null) {
            highlighter.release();
        }
        super.onDestroy();
    }
}
