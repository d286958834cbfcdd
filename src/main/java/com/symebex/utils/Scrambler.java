package com.symebex.utils;

/**
 * The backup's byte format: each byte is XORed with a key that runs with its position, and the
 * order is reversed. descramble() undoes scramble() exactly.
 */
public class Scrambler
{
	public static byte[] scramble(byte[] in)
	{
		int N = in.length;
		byte[] out = new byte[N];
		
		for (int nn = 0; nn < N; nn++) out[N-1-nn] = (byte) (in[nn] ^ key(nn));
		
		return out;
		
	}	// scramble()
	
	public static byte[] descramble(byte[] in)
	{
		int N = in.length;
		byte[] out = new byte[N];
		
		for (int nn = 0; nn < N; nn++) out[nn] = (byte) (in[N-1-nn] ^ key(nn));
		
		return out;
		
	}	// descramble()
	
	private static int key(int pos)
	{
		return (0x5A + 37 * pos) & 0xFF;
		
	}	// key()
	
}	// Scrambler
