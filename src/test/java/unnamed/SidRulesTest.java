/*
 * Drives one SID, taken from a fresh machine, by hand: run() moves its clock 123 cycles per 8000
 * Hz sample (985248 / 8000 in integer division) and calls advance. The tests set voice registers,
 * then read the envelope level and stage and single waveform samples back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The SID's envelope stages and waveforms.
 */
public class SidRulesTest {
    private final Synthesizer sid = new C64Machine(null).sidChip;
    private long cycle;

    /** Runs the SID for the given number of 8000 Hz samples. */
    private void run(int samples) {
        for (int i = 0; i < samples; i++) {
            cycle += 985248 / 8000;
            sid.advance(cycle);
        }
    }

    @Test
    public void envelopeAttacksDecaysToSustainAndReleases() {
        SidVoice voice = sid.voices[0];
        // $00 gives attack and decay rate 0 (2 ms and 6 ms); $A0 gives sustain nibble 10, level 10
        // × 17 = 170, and release rate 0.
        voice.setRegister(5, 0x00);
        voice.setRegister(6, 0xA0);
        // $21 is sawtooth ($20) plus gate ($01); the gate starts the attack.
        voice.setRegister(4, 0x21);
        run(20);
        // The 2 ms attack is over and the 6 ms decay is under way.
        assertTrue(voice.envelope > 170 && voice.envelope <= 255);
        run(400);
        assertEquals(3, voice.envelopeStage);
        assertEquals(170.0, voice.envelope, 0.0);

        // Lowering the sustain level while it holds decays again.
        voice.setRegister(6, 0x50);
        assertEquals(2, voice.envelopeStage);
        run(400);
        assertEquals(85.0, voice.envelope, 0.0);

        // $20 alone clears the gate; 400 samples are 50 ms, far past the 6 ms release.
        voice.setRegister(4, 0x20);
        run(400);
        assertEquals(5, voice.envelopeStage);
        assertEquals(0.0, voice.envelope, 0.0);
        assertEquals(0, voice.output);
    }

    @Test
    public void waveformsFollowThePhaseAndEachVoicesPulseWidth() {
        SidVoice first = sid.voices[0];
        SidVoice second = sid.voices[1];
        // sawtooth rises over the period, triangle peaks in the middle
        assertEquals(0, first.waveforms[2].sampleAt(0));
        // Phase runs to 8000: the 12-bit sawtooth is halfway, 2048, at 4000.
        assertEquals(2048, first.waveforms[2].sampleAt(4000));
        // & ~1 lets 4094 or 4095 at the triangle's peak both pass.
        assertEquals(4094, first.waveforms[1].sampleAt(3999) & ~1);
        assertTrue(first.waveforms[1].sampleAt(7999) < 8);
        // pulse: high from the width on, each voice with its own width
        first.setRegister(2, 0x00);
        // Width $0800 is half of 4096 and puts the edge at phase 4000, while $0400 puts it at
        // 2000, so at 3000 the first voice is low and the second high.
        first.setRegister(3, 0x08);
        second.setRegister(2, 0x00);
        second.setRegister(3, 0x04);
        assertEquals(0, first.waveforms[4].sampleAt(3000));
        assertEquals(4095, second.waveforms[4].sampleAt(3000));
        // two waveforms together give their AND
        assertEquals(first.waveforms[1].sampleAt(5000) & first.waveforms[2].sampleAt(5000),
                first.waveforms[3].sampleAt(5000));
    }
}
