// Stands in for the computer's microphone and speakers (javax.sound.sampled devices), which this machine lacks: a
// mixer provider (registered in META-INF/services) with two devices that AudioDevices lists.
// "Stand-in microphone" plays the WAV file named by -Dthatai.mic.wav in real time from its start each time it is
// opened, then silence (only silence without the setting). "Stand-in speakers" plays what it receives in real time
// into the WAV file named by -Dthatai.speaker.wav, started afresh at each open (without the setting the sound is dropped).
// Both take 16-bit signed little-endian PCM, mono or stereo. With no real device they are "System default"; where
// real ones exist, -Djavax.sound.sampled.TargetDataLine=#Stand-in microphone and
// -Djavax.sound.sampled.SourceDataLine=#Stand-in speakers make them the default.
package standin.sound;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;
import javax.sound.sampled.*;
import javax.sound.sampled.spi.MixerProvider;

public final class SoundDevices extends MixerProvider {
    /** The formats AudioDevices tries; any positive rate opens. */
    private static final AudioFormat[] FORMATS = {
        new AudioFormat(16000f, 16, 1, true, false), new AudioFormat(16000f, 16, 2, true, false), new AudioFormat(44100f, 16, 1, true, false),
        new AudioFormat(44100f, 16, 2, true, false), new AudioFormat(48000f, 16, 1, true, false), new AudioFormat(48000f, 16, 2, true, false) };
    private static final Device MIC = new Device("Stand-in microphone", TargetDataLine.class), SPEAKERS = new Device("Stand-in speakers", SourceDataLine.class);

    @Override public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] { MIC.info, SPEAKERS.info }; }
    @Override public Mixer getMixer(Mixer.Info info) {
        if (info == MIC.info) return MIC;
        if (info == SPEAKERS.info) return SPEAKERS;
        throw new IllegalArgumentException("Not a stand-in device: " + info);
    }

    static boolean supported(AudioFormat f) {
        return f.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED) && f.getSampleSizeInBits() == 16 && !f.isBigEndian()
            && (f.getChannels() == 1 || f.getChannels() == 2) && f.getSampleRate() > 0;
    }

    /** Neither devices nor lines have controls or send line events. */
    interface Plain extends Line {
        default Control[] getControls() { return new Control[0]; }
        default boolean isControlSupported(Control.Type type) { return false; }
        default Control getControl(Control.Type type) { throw new IllegalArgumentException("No controls on a stand-in device"); }
        default void addLineListener(LineListener listener) { }
        default void removeLineListener(LineListener listener) { }
    }

    static final class Device implements Mixer, Plain {
        final Mixer.Info info; final DataLine.Info line;
        Device(String name, Class<? extends DataLine> type) {
            info = new Mixer.Info(name, "ThatAI stand-in", name + " (no real sound device)", "1") { };
            line = new DataLine.Info(type, FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
        }
        private Line.Info[] lines(Class<?> type) { return line.getLineClass() == type ? new Line.Info[] { line } : new Line.Info[0]; }
        public Mixer.Info getMixerInfo() { return info; }
        public Line.Info[] getSourceLineInfo() { return lines(SourceDataLine.class); }
        public Line.Info[] getTargetLineInfo() { return lines(TargetDataLine.class); }
        public Line.Info[] getSourceLineInfo(Line.Info wanted) { return isLineSupported(wanted) ? getSourceLineInfo() : new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(Line.Info wanted) { return isLineSupported(wanted) ? getTargetLineInfo() : new Line.Info[0]; }
        public boolean isLineSupported(Line.Info wanted) {
            return wanted.getLineClass().isAssignableFrom(line.getLineClass())
                && (!(wanted instanceof DataLine.Info data) || Arrays.stream(data.getFormats()).allMatch(SoundDevices::supported));
        }
        public Line getLine(Line.Info wanted) {
            if (!isLineSupported(wanted)) throw new IllegalArgumentException(info.getName() + " has no " + wanted);
            return line.getLineClass() == TargetDataLine.class ? new Mic(line) : new Speakers(line);
        }
        public int getMaxLines(Line.Info wanted) { return isLineSupported(wanted) ? AudioSystem.NOT_SPECIFIED : 0; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("No synchronization"); }
        public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("No synchronization"); }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public void open() { }
        public void close() { }
        public boolean isOpen() { return true; }
    }

    /** What both lines share: format, open and running state, and the bytes passed so far. */
    abstract static class Stream implements DataLine, Plain {
        final DataLine.Info info; AudioFormat format = FORMATS[0]; volatile boolean open, running; volatile long bytes;
        Stream(DataLine.Info info) { this.info = info; }
        abstract void opened() throws LineUnavailableException;
        public void open(AudioFormat wanted, int bufferSize) throws LineUnavailableException {
            if (!supported(wanted)) throw new IllegalArgumentException("Unsupported format " + wanted);
            format = wanted; bytes = 0; opened(); open = true;
        }
        public void open(AudioFormat wanted) throws LineUnavailableException { open(wanted, AudioSystem.NOT_SPECIFIED); }
        public void open() throws LineUnavailableException { open(format); }
        public void close() { open = false; running = false; }
        public boolean isOpen() { return open; }
        public void start() { running = true; }
        public void stop() { running = false; }
        public boolean isRunning() { return running; }
        public boolean isActive() { return running; }
        public void drain() { }
        public void flush() { }
        public AudioFormat getFormat() { return format; }
        /** 200 ms, as a real device might hold. */
        public int getBufferSize() { return (int) (format.getSampleRate() / 5) * format.getFrameSize(); }
        public int getFramePosition() { return (int) getLongFramePosition(); }
        public long getLongFramePosition() { return bytes / format.getFrameSize(); }
        public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / format.getSampleRate()); }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        public Line.Info getLineInfo() { return info; }
    }

    static final class Mic extends Stream implements TargetDataLine {
        private byte[] sound = new byte[0];
        private long startedAt; // System.nanoTime() at which position 0 was captured
        Mic(DataLine.Info info) { super(info); }
        void opened() throws LineUnavailableException {
            String path = System.getProperty("thatai.mic.wav"); sound = new byte[0];
            if (path == null) return;
            try (var file = AudioSystem.getAudioInputStream(new File(path)); var pcm = AudioSystem.getAudioInputStream(format, file)) { sound = pcm.readAllBytes(); }
            catch (Exception e) { var failure = new LineUnavailableException("Stand-in microphone can't play " + path + ": " + e); failure.initCause(e); throw failure; }
        }
        public void start() { if (!running) startedAt = System.nanoTime() - (long) (bytes / format.getFrameSize() * 1e9 / format.getSampleRate()); super.start(); }
        /** Bytes captured since start at the line's rate, whole frames. */
        private long captured() { return (long) ((System.nanoTime() - startedAt) / 1e9 * format.getSampleRate()) * format.getFrameSize(); }
        public int available() { return running ? (int) Math.min(Integer.MAX_VALUE, captured() - bytes) : 0; }
        /** Blocks until len bytes were captured in real time; a stop or close returns what was read so far. */
        public int read(byte[] buffer, int offset, int length) {
            length -= length % format.getFrameSize(); int done = 0;
            while (done < length && open && running) {
                int ready = (int) Math.min(length - done, captured() - bytes);
                if (ready <= 0) { LockSupport.parkNanos(2_000_000); continue; }
                int from = (int) Math.min(bytes, sound.length), copied = Math.min(ready, sound.length - from);
                System.arraycopy(sound, from, buffer, offset + done, copied);
                Arrays.fill(buffer, offset + done + copied, offset + done + ready, (byte) 0);
                bytes += ready; done += ready;
            }
            return done;
        }
    }

    static final class Speakers extends Stream implements SourceDataLine {
        private RandomAccessFile file;
        private long playedFrom; // System.nanoTime() at which the first byte since open started playing
        Speakers(DataLine.Info info) { super(info); }
        synchronized void opened() throws LineUnavailableException {
            String path = System.getProperty("thatai.speaker.wav");
            if (path == null) return;
            playedFrom = 0;
            try { file = new RandomAccessFile(path, "rw"); file.setLength(0); file.write(header(0)); }
            catch (IOException e) { var failure = new LineUnavailableException("Stand-in speakers can't write " + path + ": " + e); failure.initCause(e); throw failure; }
        }
        public int available() { return getBufferSize(); }
        /**
         * Takes everything, then plays in real time as a device does: once the sound written runs more than the
         * buffer (200 ms) ahead of what has played, the writer waits. The header is rewritten after each write so
         * the file is a whole WAV at any time.
         */
        public int write(byte[] buffer, int offset, int length) {
            long ahead;
            synchronized (this) {
                length -= length % format.getFrameSize();
                if (!open) return 0;
                if (file != null) try { file.seek(file.length()); file.write(buffer, offset, length); file.seek(0); file.write(header(bytes + length)); }
                    catch (IOException e) { throw new UncheckedIOException(e); }
                if (bytes == 0) playedFrom = System.nanoTime();
                bytes += length;
                ahead = (long) (bytes / format.getFrameSize() * 1e9 / format.getSampleRate()) - (System.nanoTime() - playedFrom);
            }
            long buffered = (long) (getBufferSize() / format.getFrameSize() * 1e9 / format.getSampleRate());
            if (ahead > buffered) LockSupport.parkNanos(ahead - buffered);
            return length;
        }
        public synchronized void close() {
            super.close();
            try { if (file != null) file.close(); } catch (IOException ignored) { } finally { file = null; }
        }
        private byte[] header(long data) {
            var b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN); int frame = format.getFrameSize(), rate = (int) format.getSampleRate();
            b.put("RIFF".getBytes()).putInt((int) (36 + data)).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) format.getChannels())
                .putInt(rate).putInt(rate * frame).putShort((short) frame).putShort((short) 16).put("data".getBytes()).putInt((int) data);
            return b.array();
        }
    }
}
