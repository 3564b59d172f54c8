/*
 * Loads the whole song into memory and finds where its audio bytes begin and end and how many
 * seconds they last. Two draggable markers then choose fractions of that length. On save, the
 * fractions become byte offsets aligned to whole .wav sample blocks or .mp3 frame headers. That
 * byte range is written to a new file, behind a fresh 44-byte header for .wav, and the file is
 * added to the ringtone database. The read must succeed in onCreate before any view is bound,
 * because later methods rely on data, audioStart, audioEnd and duration.
 */
package com.tallelia.ringtonemanager.lite;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * Cuts a .wav or .mp3 song, given as the intent's data, into a ringtone. Two markers on a track
 * choose the part; Save writes it into the RingtonesManager folder and adds it to the ringtone list.
 */
public class CutRingtoneActivity extends AppCompatActivity implements MarkerView.MarkerListener {

    // MPEG-1 Layer III, by the bit rate and sample rate indexes of a frame header.
    static final int[] MP3_BIT_RATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    /**
     * Indexed by the two sample-rate bits of the third header byte; index 3 is reserved, so its 0
     * marks a position that holds no frame.
     */
    static final int[] MP3_SAMPLE_RATES = {44100, 48000, 32000, 0};

    String songName;
    byte[] data;
    boolean wav;
    int fmtStart;       // .wav: the format fields, copied into the new header
    int blockAlign;     // .wav: the bytes of one sample of all channels
    int audioStart;     // the first sample byte, or the first frame header
    int audioEnd;
    double duration;    // seconds

    FrameLayout track;
    MarkerView startMarker;
    MarkerView endMarker;
    MarkerView activeMarker;
    TextView startText;
    TextView endText;
    // The markers' places, as fractions of the song.
    float start = 0f;
    float end = 1f;
    float touchX;
    float touchPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_ringtone);

        File song = new File(getIntent().getData().toString());
        wav = song.getName().endsWith(".wav");
        try {
            if (!wav && !song.getName().endsWith(".mp3"))
                throw new IOException("Only .wav and .mp3 can be cut");
            // Both accepted extensions are four characters long, so dropping four characters
            // leaves the bare name: "song.mp3" gives "song".
            songName = song.getName().substring(0, song.getName().length() - 4);
            data = new byte[(int) song.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(song))) {
                in.readFully(data);
            }
            if (wav) readWav();
            else readMp3();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "This song cannot be cut.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        ((TextView) findViewById(R.id.tvCutName)).setText(songName);
        track = findViewById(R.id.flTrack);
        startMarker = findViewById(R.id.mvStart);
        endMarker = findViewById(R.id.mvEnd);
        startText = findViewById(R.id.tvStartTime);
        endText = findViewById(R.id.tvEndTime);
        startMarker.setListener(this);
        endMarker.setListener(this);
        updateTimes();

        findViewById(R.id.bSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** Reads the chunks of a RIFF file: the format, and the samples with their byte rate. */
    private void readWav() throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int byteRate = 0;
        int position = 12; // after "RIFF", the size and "WAVE"
        while (position + 8 <= data.length) {
            String id = new String(data, position, 4, "US-ASCII");
            int size = buffer.getInt(position + 4);
            if (id.equals("fmt ")) {
                // fmtStart points at the format fields: the byte rate sits 8 bytes into them and
                // the block align 12 bytes in, read here relative to the chunk header.
                fmtStart = position + 8;
                byteRate = buffer.getInt(position + 16);
                blockAlign = buffer.getShort(position + 20);
            } else if (id.equals("data") && byteRate > 0) {
                audioStart = position + 8;
                audioEnd = Math.min(audioStart + size, data.length);
                // For example, 441000 sample bytes at 176400 bytes per second give 2.5 seconds.
                duration = (audioEnd - audioStart) / (double) byteRate;
                return;
            }
            // Chunks are padded to an even length, so an odd size adds one byte: a 3-byte chunk at
            // 36 moves position to 36 + 8 + 3 + 1 = 48.
            position += 8 + size + (size & 1);
        }
        throw new IOException("No samples in this .wav");
    }

    /** Skips any ID3 tag and reads the bit rate of the first frame. */
    private void readMp3() throws IOException {
        // An ID3 tag's size is four bytes of seven bits each, following its 10-byte header: size
        // bytes 0, 0, 2, 1 give 2<<7 | 1 = 257, so the frame search starts at 267.
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3')
            audioStart = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        while (audioStart < data.length && frameLength(audioStart) == 0)
            audioStart++;
        if (audioStart == data.length)
            throw new IOException("No MPEG-1 Layer III frame in this .mp3");
        audioEnd = data.length;
        // The first frame's bit rate in kbit/s, times 125, gives bytes per second, and that rate
        // is applied to all audio bytes: 1,600,000 bytes at 128 kbit/s (16000 bytes/s) give 100
        // seconds.
        duration = (audioEnd - audioStart) / (MP3_BIT_RATES[(data[audioStart + 2] & 0xff) >> 4] * 125.0);
    }

    /** The length of the frame whose header is at the position, or 0 where there is none. */
    private int frameLength(int position) {
        // A header needs four bytes, a first byte of 0xff, and a second byte that equals 0xfa once
        // its lowest bit is ignored; callers read the 0 returned here as no frame.
        if (position + 4 > data.length || (data[position] & 0xff) != 0xff || (data[position + 1] & 0xfe) != 0xfa)
            return 0;
        int header = data[position + 2] & 0xff;
        int bitRate = MP3_BIT_RATES[header >> 4];
        int sampleRate = MP3_SAMPLE_RATES[(header >> 2) & 3];
        // Reserved rates give 0. Otherwise the length is 144000 times the kbit/s rate divided by
        // the sample rate, plus the padding bit: 128 kbit/s at 44100 Hz gives 417, or 418 with
        // padding.
        return bitRate == 0 || sampleRate == 0 ? 0 : 144000 * bitRate / sampleRate + ((header >> 1) & 1);
    }

    /** The byte where the part at this fraction of the song starts: a sample, or a frame header. */
    private int offset(float fraction) {
        // Rounds down to whole blocks so a cut never splits a sample: 1000 audio bytes with
        // blockAlign 4 hold 250 blocks, and fraction 0.5 gives audioStart + 500.
        if (wav)
            return audioStart + (int) (fraction * ((audioEnd - audioStart) / blockAlign)) * blockAlign;
        int target = audioStart + (int) (fraction * (audioEnd - audioStart));
        int position = audioStart;
        int length;
        // Walks from frame to frame, so the result is the first frame boundary at or past the
        // target, or the place where the frame chain breaks, never beyond audioEnd.
        while (position < target && (length = frameLength(position)) > 0)
            position += length;
        return Math.min(position, audioEnd);
    }

    private void save() {
        int from = offset(start);
        int to = offset(end);
        File directory = new File(Environment.getExternalStorageDirectory(), "RingtonesManager");
        directory.mkdirs();
        String name = songName + "_cut";
        File ringtone = new File(directory, name + (wav ? ".wav" : ".mp3"));
        try (FileOutputStream out = new FileOutputStream(ringtone)) {
            if (wav) {
                ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                // Only the first 16 source format bytes are copied, with the fmt size written as
                // 16. The RIFF size counts everything after its own field: 4 for "WAVE", 24 for
                // the fmt chunk and 8 for the data chunk header, which makes 36 plus the data
                // length.
                header.put("RIFF".getBytes("US-ASCII")).putInt(36 + to - from).put("WAVEfmt ".getBytes("US-ASCII"))
                        .putInt(16).put(data, fmtStart, 16).put("data".getBytes("US-ASCII")).putInt(to - from);
                out.write(header.array());
            }
            out.write(data, from, to - from);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_LONG).show();
            return;
        }
        // The ringtone is added only after the write succeeded; a failed write returns above
        // without touching the database.
        new RingtoneDatabase(this).insertRingtone(name, ringtone.getAbsolutePath());
        Toast.makeText(this, "Added to your Ringtone List: " + name, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    private String time(float fraction) {
        double seconds = fraction * duration;
        // Minutes, then seconds padded to four characters with one decimal, so 65.5 seconds show
        // as 1:05.5.
        return String.format(Locale.US, "%d:%04.1f", (int) seconds / 60, seconds % 60);
    }

    private void updateTimes() {
        startText.setText(time(start));
        endText.setText(time(end));
    }

    /** The pixels a marker can move along the track. */
    private float span() {
        return track.getWidth() - startMarker.getWidth();
    }

    private float position(MarkerView marker) {
        return marker == startMarker ? start : end;
    }

    /** Moves the marker within the track, the start never past the end. */
    private void move(MarkerView marker, float fraction) {
        if (marker == startMarker)
            start = Math.max(0f, Math.min(fraction, end));
        else
            end = Math.min(1f, Math.max(fraction, start));
        // The end marker's translation is zero or negative, shifting it left from where it rests
        // when end is 1.
        startMarker.setTranslationX(start * span());
        endMarker.setTranslationX((end - 1f) * span());
    }

    @Override
    public void onFocused(MarkerView markerView) {
        activeMarker = markerView;
    }

    @Override
    public void onPress(float rawX) {
        touchX = rawX;
        // Remembers the touch point and the marker's fraction so that drags move relative to them.
        // It uses the marker set by onFocused; with none focused, position returns end.
        touchPosition = position(activeMarker);
    }

    @Override
    public void onDrag(MarkerView markerView, float rawX) {
        // The pixels dragged, divided by span, give the fraction moved: with a 500-pixel span, 100
        // pixels to the right add 0.2.
        move(markerView, touchPosition + (rawX - touchX) / span());
    }

    @Override
    public void onRelease(MarkerView markerView) {
        updateTimes();
    }

    @Override
    public void onKeyReleased() {
        updateTimes();
    }

    @Override
    public void onStepLeft(MarkerView markerView, int step) {
        move(markerView, position(markerView) - step / span());
    }

    @Override
    public void onStepRight(MarkerView markerView, int step) {
        move(markerView, position(markerView) + step / span());
    }
}
