package DalmeRa;

import java.util.Arrays;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * The DES block cipher on 8-byte blocks with a 32-int key schedule (two ints per round), as
 * BouncyCastle's DES engine computes it.
 */
class BlockCipher extends DESEngine
{
   private static final BlockCipher engine = new BlockCipher();

   /** Expands the 8 key bytes at offset into the 32-int encryption key schedule. */
   static void expandKey( byte[] key, int offset, int[] roundKeys )
   {
      int[] schedule = engine.generateWorkingKey( true, Arrays.copyOfRange( key, offset, offset + 8 ) );
      System.arraycopy( schedule, 0, roundKeys, 0, 32 );
   }

   static void encryptBlock( byte[] block, int[] roundKeys )
   {
      engine.desFunc( roundKeys, block, 0, block, 0 );
   }

   /** Decrypts with the rounds taken in reverse order. */
   static void decryptBlock( byte[] block, int[] roundKeys )
   {
      int[] reversed = new int[ 32 ];
      for ( int round = 0; round < 16; round++ )
      {
         reversed[ 2 * round ] = roundKeys[ 30 - 2 * round ];
         reversed[ 2 * round + 1 ] = roundKeys[ 31 - 2 * round ];
      }
      engine.desFunc( reversed, block, 0, block, 0 );
   }
}
