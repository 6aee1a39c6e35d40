/*
 * Stand-in for the modified musicg class the project was written against (musicg 1.4.2.2 lacks it).
 * Reads a PCM wav file once and keeps its samples as signed, zero-centred shorts on the 8-bit scale
 * (unsigned 8-bit: sample - 128; 16-bit: sample >> 8), for the waveform views to paint per pixel.
 */
package com.musicg.wave;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

public class WaveForArc {

	private WaveHeader waveHeader = new WaveHeader();
	private short[] amplitudes;

	public WaveForArc(String filename) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(filename))) {
			byte[] riff = new byte[12];
			in.readFully(riff);
			byte[] fmt = null;
			while (true) {
				byte[] id = new byte[4];
				in.readFully(id);
				int size = Integer.reverseBytes(in.readInt());
				String chunk = new String(id, "US-ASCII");
				if (chunk.equals("fmt ")) {
					fmt = new byte[size];
					in.readFully(fmt);
				} else if (chunk.equals("data")) {
					byte[] header = new byte[44];
					System.arraycopy(riff, 0, header, 0, 12);
					System.arraycopy("fmt ".getBytes("US-ASCII"), 0, header, 12, 4);
					header[16] = 16;
					System.arraycopy(fmt, 0, header, 20, 16);
					System.arraycopy(id, 0, header, 36, 4);
					System.arraycopy(toLittleEndian(size), 0, header, 40, 4);
					waveHeader = new WaveHeader(new ByteArrayInputStream(header));
					readSamples(in, size);
					return;
				} else {
					in.skipBytes(size + (size & 1));
				}
			}
		} catch (EOFException e) {
			// no data chunk: no amplitudes
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void readSamples(DataInputStream in, int size) throws IOException {
		int bytesPerSample = Math.max(1, waveHeader.getBitsPerSample() / 8);
		int channels = Math.max(1, waveHeader.getChannels());
		byte[] buffer = new byte[bytesPerSample * channels * 4096];
		int count = size / (bytesPerSample * channels);
		short[] result = new short[count];
		int n = 0;
		while (n < count) {
			int want = Math.min(buffer.length, (count - n) * bytesPerSample * channels);
			in.readFully(buffer, 0, want);
			for (int p = 0; p < want; p += bytesPerSample * channels) {
				if (bytesPerSample == 1) {
					result[n++] = (short) ((buffer[p] & 0xFF) - 128);
				} else {
					result[n++] = (short) (((buffer[p + 1] << 8) | (buffer[p] & 0xFF)) >> 8);
				}
			}
		}
		amplitudes = result;
	}

	private static byte[] toLittleEndian(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	public WaveHeader getWaveHeader() {
		return waveHeader;
	}

	public short[] getAmplitudes() {
		return amplitudes;
	}
}
