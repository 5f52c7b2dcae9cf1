package DalmeRa;

/**
 * The key schedule is filled once in the constructor and reused for every block. Key and IV are
 * both supplied there, so both flags are set.
 */
class CbcCipherStream extends BlockCipherMode {
	private int[] keySchedule = new int[32];

	CbcCipherStream(byte[] key, byte[] iv, int algorithm, int mode) {
		super(iv, 8, 8, algorithm, mode);

		// expand the key into the key schedule
		BlockCipherCore.expandKey(key, 0, keySchedule);

		hasKey = true;
		hasIv = true;
	}

	/**
	 * Transforms the current block; modes 3 and 4 take the encrypting direction.
	 */
	@Override
	protected void processBlock() throws Exception {
		if ((mode != 4) && (mode != 3))
			BlockCipherCore.decryptBlock(block, this.keySchedule);
		else
			BlockCipherCore.encryptBlock(block, this.keySchedule);
	}
}
