/*
 * Inflates a row only when no recycled view is offered, then rebinds the name and both click
 * listeners on every call, since a recycled row may have shown another song. Each listener
 * captures the row's current SongItem and passes it to the single SongSelectListener given at
 * construction, with false for a row tap and true for the menu button.
 */
package com.tallelia.ringtonemanager.lite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the song list, filtered by name. Tapping a row reports the song unselected (play it),
 * its menu button reports it selected (open its actions).
 */
public class SongAdapter extends ArrayAdapter<SongItem> {

    public interface SongSelectListener {
        void onSongSelected(SongItem song, boolean isSelected);
    }

    private final SongSelectListener listener;

    public SongAdapter(ArrayList<SongItem> songs, Context context, SongSelectListener listener) {
        super(context, R.layout.row_song, songs);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_song, parent, false);
        // getItem reads the list as currently filtered, so the position refers to the rows being
        // shown.
        final SongItem song = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvSongName)).setText(song.name);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSongSelected(song, false);
            }
        });
        convertView.findViewById(R.id.bSongMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSongSelected(song, true);
            }
        });
        return convertView;
    }
}
