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

	@Test
	public void midiBytesOfKnownRecording() throws Exception {
		File folder = new File(XPianoFileProcessor.FOLDER);
		folder.mkdirs();
		FileWriter w = new FileWriter(new File(folder, "known.xpiano.txt"));
		w.write("500 0\n1000 12\n");
		w.close();
		XPianoFileProcessor p = new XPianoFileProcessor();
		assertTrue(p.load("known"));
		assertTrue(p.exportMIDI(XPianoFileProcessor.FOLDER, "known", 6));
		byte[] expected = {
				'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 3, (byte) 0xC0, // format 0, 1 track, 960 ticks a quarter
				'M', 'T', 'r', 'k', 0, 0, 0, 18,
				0, (byte) 0xC0, 6, // program change: harpsichord
				(byte) 0x87, 0x40, (byte) 0x90, 36, 100, // 500 ms = 960 ticks, then C2 on
				(byte) 0x87, 0x40, (byte) 0x90, 48, 100, // 500 ms later C3 on
				(byte) 0x8F, 0, (byte) 0xFF, 0x2F, 0 }; // end of track 1920 ticks later
		assertArrayEquals(expected, Files.readAllBytes(new File(folder, "known.mid").toPath()));
	}

	@Test
	public void savedRecordingOpensWithSameTimesAndKeys() throws Exception {
		XPianoFileProcessor p = new XPianoFileProcessor();
		p.createNew();
		p.addKey(5);
		Thread.sleep(20);
		p.addKey(17);
		p.addKey(49);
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
		assertEquals(1f, TransposePreference.getPitch(0), 0);
		assertEquals(2f, TransposePreference.getPitch(12), 1e-4);
		assertEquals(.5f, TransposePreference.getPitch(-12), 1e-4);
	}
}
