/*
 * Checks XPianoFileProcessor's rules without the activity: loading a written text recording,
 * saving and reloading one built with addKey, the exact MIDI bytes it exports, the cap on events
 * read, and the transpose pitch ratio. load writes "time key" lines under the recording extension
 * and opens them by bare name.
 */
package com.pelveza.piano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules recordings, MIDI export and transpose rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingRulesTest {

	/** Writes the recording name.xpiano.txt and opens it. */
	static XPianoFileProcessor load(String name, String text) throws Exception {
		new File(XPianoFileProcessor.FOLDER).mkdirs();
		FileWriter w = new FileWriter(new File(XPianoFileProcessor.FOLDER, name + XPianoFileProcessor.EXTENSION));
		w.write(text);
		w.close();
		XPianoFileProcessor p = new XPianoFileProcessor();
		// The recording is opened by its name alone, and the test fails here if load reports
		// false.
		assertTrue(p.load(name));
		return p;
	}

	@Test
	public void midiBytesOfKnownRecording() throws Exception {
		File folder = new File(XPianoFileProcessor.FOLDER);
		XPianoFileProcessor p = load("known", "500 0\n1000 12\n");
		assertTrue(p.exportMIDI(XPianoFileProcessor.FOLDER, "known", 6));
		// 500 ms gives 960 ticks. Deltas are MIDI variable-length numbers: 960 = 7·128 + 64 gives
		// 0x87 0x40, and 1920 = 15·128 gives 0x8F 0x00. Key 0 becomes note 36 and key 12 note 48.
		// The track length 18 is 3 program-change bytes, two notes of 5 each and 5 for the end.
		byte[] expected = {
				'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 3, (byte) 0xC0, // format 0, 1 track, 960 ticks a quarter
				'M', 'T', 'r', 'k', 0, 0, 0, 18,
				0, (byte) 0xC0, 6, // program change: harpsichord
				(byte) 0x87, 0x40, (byte) 0x90, 36, 100, // 500 ms = 960 ticks, then C2 on
				(byte) 0x87, 0x40, (byte) 0x90, 48, 100, // 500 ms later C3 on
				(byte) 0x8F, 0, (byte) 0xFF, 0x2F, 0 }; // end of track 1920 ticks later
		assertArrayEquals(expected, Files.readAllBytes(new File(folder, "known.mid").toPath()));

		// a gap of about 22 minutes: 1299500 ms = 2495040 ticks, four groups of seven bits
		assertTrue(load("gap", "500 0\n1300000 12\n").exportMIDI(XPianoFileProcessor.FOLDER, "gap", 6));
		byte[] gap = Files.readAllBytes(new File(folder, "gap.mid").toPath());
		// Offset 30 skips 22 header bytes, 3 program-change bytes and the first note's 5. 2495040
		// splits into the 7-bit groups 1, 24, 36 and 64, with the high bit set on every group but
		// the last.
		assertArrayEquals(new byte[] { (byte) 0x81, (byte) 0x98, (byte) 0xA4, 0x40, (byte) 0x90, 48, 100 },
				Arrays.copyOfRange(gap, 30, 37));
	}

	@Test
	public void recordingOverTheLimitOpensItsFirst500Notes() throws Exception {
		StringBuilder text = new StringBuilder();
		// 600 lines at 100 ms steps; only MAX_EVENT_NUM are kept, and a last time of 50000 = 500 ×
		// 100 shows that the first 500 were read.
		for (int i = 1; i <= 600; i++)
			text.append(i * 100).append(" 7\n");
		XPianoFileProcessor p = load("long", text.toString());
		assertEquals(XPianoFileProcessor.MAX_EVENT_NUM, p.getEventNum());
		assertEquals(50000, p.getLastEventTime());
	}

	@Test
	public void savedRecordingOpensWithSameTimesAndKeys() throws Exception {
		XPianoFileProcessor p = new XPianoFileProcessor();
		p.createNew();
		p.addKey(5);
		Thread.sleep(20);
		p.addKey(17);
		p.addKey(49);
		// Recording ends before saving; the round trip must keep all three events with the same
		// times and keys, the first time reading 500.
		p.stopCreating();
		new File(XPianoFileProcessor.FOLDER).mkdirs();
		assertTrue(p.save(XPianoFileProcessor.FOLDER, "round trip"));

		XPianoFileProcessor q = new XPianoFileProcessor();
		assertTrue(q.load("round trip"));
		assertEquals("round trip", q.getFileName());
		assertEquals(3, q.getEventNum());
		assertArrayEquals(Arrays.copyOf(p.getKeys(), 3), Arrays.copyOf(q.getKeys(), 3));
		assertArrayEquals(Arrays.copyOf(p.getTimes(), 3), Arrays.copyOf(q.getTimes(), 3));
		assertEquals(500, q.getTimes()[0]);
		assertEquals(p.getTimes()[2], q.getLastEventTime());
	}

	@Test
	public void transposeOctaveDoublesOrHalvesTheRate() {
		// An octave up doubles the rate and an octave down halves it, within 1e-4 for float
		// rounding.
		assertEquals(1f, TransposePreference.getPitch(0), 0);
		assertEquals(2f, TransposePreference.getPitch(12), 1e-4);
		assertEquals(.5f, TransposePreference.getPitch(-12), 1e-4);
	}
}
