package com.dalnoro.learnremit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.AudioRecord;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What a device does for the app that Robolectric leaves to the host: it binds the app's services
 * (each declared service is created and its binder handed to bindService), and its microphone
 * hears a WAV file (16-bit mono) from stubs/server/data in real time, then silence.
 */
public final class Device {

    private Device() {
    }

    /** Creates every service the manifest declares and answers bindService with its binder. */
    public static void bindServices(Application app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo service : info.services == null ? new ServiceInfo[0] : info.services) {
                ComponentName name = new ComponentName(app, service.name);
                Class<? extends Service> type = Class.forName(service.name).asSubclass(Service.class);
                Intent intent = new Intent().setComponent(name);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name,
                        Robolectric.buildService(type, intent).create().get().onBind(intent));
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From now on every AudioRecord hears the samples of the WAV (after its 44-byte header), then silence. */
    public static void hear(File wav) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(wav.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<AudioRecord, Microphone> microphones = Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> microphones.computeIfAbsent(record, r -> new Microphone(r, bytes)));
    }

    /** One recording's microphone: the WAV's samples at the recording's rate, in real time. */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final AudioRecord record;
        private final byte[] pcm;
        private final int wavRate;
        private final long start = System.nanoTime();
        private long sent;

        Microphone(AudioRecord record, byte[] wav) {
            this.record = record;
            pcm = Arrays.copyOfRange(wav, 44, wav.length);
            wavRate = ByteBuffer.wrap(wav, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        }

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            int rate = record.getSampleRate();
            size &= ~1;
            long due = (sent + size) * 1_000_000_000L / (2L * rate) - (System.nanoTime() - start);
            if (due > 0) {
                try {
                    Thread.sleep(due / 1_000_000, (int) (due % 1_000_000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
            for (int i = 0; i < size; i += 2) {
                long sample = (sent + i) / 2 * wavRate / rate;
                boolean heard = 2 * sample + 1 < pcm.length;
                buffer[offset + i] = heard ? pcm[(int) (2 * sample)] : 0;
                buffer[offset + i + 1] = heard ? pcm[(int) (2 * sample + 1)] : 0;
            }
            sent += size;
            return size;
        }
    }
}
