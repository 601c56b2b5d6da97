/*
 * A RecyclerView adapter that binds each teacher comment to a row holding its text and an audio
 * button. onBindViewHolder hides whichever part is empty. For audio it sets a click that stops the
 * AudioPlayer singleton before starting this comment's audio, so only one comment plays at a time.
 * The comment list is kept by reference, not copied.
 */
package com.pelbelor.fep.aphone.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelor.fep.aphone.entity.HomeworkTeacherCommentEntity;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.qlyy.aphone.R;

import java.util.ArrayList;

/**
 * The teacher's comments on a homework, one row each: the comment text, and for a spoken comment
 * a button that plays it on the shared AudioPlayer (the dialog showing the list pauses, stops and
 * releases that player).
 */
public class HomeworkCommentAdapter extends RecyclerView.Adapter<HomeworkCommentAdapter.CommentHolder> {
    private final Activity activity;
    private final ArrayList<HomeworkTeacherCommentEntity> comments;

    public HomeworkCommentAdapter(Activity activity, ArrayList<HomeworkTeacherCommentEntity> comments) {
        this.activity = activity;
        this.comments = comments;
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_homework_comment, parent, false);
        return new CommentHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        final HomeworkTeacherCommentEntity comment = comments.get(position);
        holder.contentView.setText(comment.content);
        // Hidden when empty, so a voice-only comment shows no blank text line.
        holder.contentView.setVisibility(TextUtils.isEmpty(comment.content) ? View.GONE : View.VISIBLE);
        if (TextUtils.isEmpty(comment.audio_url)) {
            holder.audioView.setVisibility(View.GONE);
            // Clears a listener left from an earlier binding of this recycled row, so the holder
            // keeps no hold on an old comment.
            holder.audioView.setOnClickListener(null);
        } else {
            holder.audioView.setVisibility(View.VISIBLE);
            holder.audioView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stopping first cuts off anything already playing, including another
                    // comment's audio, before this one starts.
                    AudioPlayer.getInstance().stop();
                    AudioPlayer.getInstance().play(comment.audio_url, null, 0);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows no rows instead of failing.
        return comments == null ? 0 : comments.size();
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        final TextView contentView;
        final TextView audioView;

        CommentHolder(View view) {
            super(view);
            // Both views must exist in item_homework_comment; they are looked up once per holder
            // and reused on every bind.
            contentView = (TextView) view.findViewById(R.id.tv_comment_content);
            audioView = (TextView) view.findViewById(R.id.tv_comment_audio);
        }
    }
}
