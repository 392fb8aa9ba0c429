package stubs;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the phone's infrared blaster (android.hardware.ConsumerIrManager). Robolectric has
 * no such service, so getSystemService(CONSUMER_IR_SERVICE) gives null; with this shadow the
 * framework's own constructor no longer looks the service up, so getSystemService returns a
 * manager that reports an emitter (unless told otherwise) and records every transmitted frame.
 */
@Implements(ConsumerIrManager.class)
public class ShadowConsumerIrManager {

    private boolean hasEmitter = true;
    private final List<Integer> frequencies = new ArrayList<>();
    private final List<int[]> patterns = new ArrayList<>();

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected boolean hasIrEmitter() {
        return hasEmitter;
    }

    @Implementation
    protected void transmit(int carrierFrequency, int[] pattern) {
        frequencies.add(carrierFrequency);
        patterns.add(pattern.clone());
    }

    public void setHasIrEmitter(boolean hasEmitter) {
        this.hasEmitter = hasEmitter;
    }

    /** Carrier frequency in Hz of each transmitted frame, in order. */
    public List<Integer> getFrequencies() {
        return frequencies;
    }

    /** On/off durations in microseconds of each transmitted frame, in order. */
    public List<int[]> getPatterns() {
        return patterns;
    }
}
