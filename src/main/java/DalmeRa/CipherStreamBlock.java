/*
 * Runs a block cipher over 8-byte blocks for CipherStream, expanding the key into 32 round keys
 * once.
 */
package DalmeRa;

class CipherStreamBlock extends CipherStream
{
   private int[] roundKeys = new int[ 32 ];

   CipherStreamBlock( byte[] key, byte[] iv, int algorithm, int mode )
   {
      super( iv, 8, 8, algorithm, mode );

      BlockCipher.expandKey( key, 0, roundKeys );

      // Key and IV are fully set up here.
      keyReady = true;
      ivReady = true;
   }

   @Override
   protected void transform() throws Exception
   {
      // Modes 3 and 4 encrypt; all other modes decrypt.
      if ( cipherMode != 4 && cipherMode != 3 )
         BlockCipher.decryptBlock( block, roundKeys );
      else
         BlockCipher.encryptBlock( block, roundKeys );
   }
}
