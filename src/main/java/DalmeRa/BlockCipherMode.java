package DalmeRa;

/**
 * The block cipher stream (CipherStream) under the names its CBC subclass uses: processBlock
 * transforms the block, hasKey and hasIv tell that the key and the IV are set.
 */
abstract class BlockCipherMode extends CipherStream {
	protected int mode;

	protected boolean hasKey;

	protected boolean hasIv;

	BlockCipherMode(byte[] iv, int blockSize, int ivSize, int algorithm, int mode) {
		super(iv, blockSize, ivSize, algorithm, mode);
		this.mode = mode;
	}

	protected abstract void processBlock() throws Exception;

	@Override
	protected void transform() throws Exception {
		processBlock();
	}

	@Override
	protected boolean isReady() {
		return hasKey && hasIv;
	}
}
