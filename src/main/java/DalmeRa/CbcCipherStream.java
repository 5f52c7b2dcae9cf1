package DalmeRa;

/**
 * The key schedule is filled once in the constructor and reused for every block. Key and IV are
 * both supplied there, so both flags are set.
 */
class CbcCipherStream extends CipherStream {
	private int[] keySchedule = new int[32];

	CbcCipherStream(byte[] key, byte[] iv, int algorithm, int mode) {
		super(iv, 8, 8, algorithm, mode);

		// expand the key into the key schedule
		BlockCipher.expandKey(key, 0, keySchedule);

		keyReady = true;
		ivReady = true;
	}

	/**
	 * Transforms the current block; modes 3 and 4 take the encrypting direction.
	 */
	@Override
	protected void transform() throws Exception {
		if ((cipherMode != 4) && (cipherMode != 3))
			BlockCipher.decryptBlock(block, this.keySchedule);
		else
			BlockCipher.encryptBlock(block, this.keySchedule);
	}
}
