package DalmeRa;

/**
 * The DES block cipher (BlockCipher) under the name the CBC stream uses.
 */
class BlockCipherCore extends BlockCipher {
}
