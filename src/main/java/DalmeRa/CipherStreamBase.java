package DalmeRa;

/**
 * The block cipher stream (CipherStream) under the names its DES subclass uses: process
 * transforms the block, pad and chain tell that the key and the IV are set.
 */
abstract class CipherStreamBase extends CipherStream
{
   protected int mode;

   protected boolean pad;

   protected boolean chain;

   CipherStreamBase( byte[] iv, int blockSize, int ivSize, int algorithm, int mode )
   {
      super( iv, blockSize, ivSize, algorithm, mode );
      this.mode = mode;
   }

   protected abstract void process() throws Exception;

   @Override
   protected void transform() throws Exception
   {
      process();
   }

   @Override
   protected boolean isReady()
   {
      return pad && chain;
   }
}
