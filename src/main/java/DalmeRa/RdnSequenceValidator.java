/*
 * Encodes each item into a temporary DER writer, closes them as one sequence under tag 49, and
 * copies the resulting bytes to the given writer.
 */
package DalmeRa;

class RdnSequenceValidator extends ValidatorBase
{
   public RdnSequenceValidator()
   {
      tag = 49;
   }

   /**
   * Write the subnodes to the buffer.
   */
   @Override
   public void validate( DerWriter writer ) throws CodedException
   {
      DerWriter temp = new DerWriter();

      for ( int i = 0; i < items.size(); i++ )
      {
         // Every item must be an RdnEntry; any other item aborts before anything is written.
         if ( !( items.get( i ) instanceof RdnEntry ) )
            throw new CodedException( 222, "Type validation error in RDNSequence." );

         RdnEntry node = ( RdnEntry )items.get( i );

         node.encode( temp );
      }

      temp.endSequence( tag );

      writer.writeBytes( temp.toBytes() );
   }

   @Override
   protected ValidatorItem newItem()
   {
      return new RdnEntry();
   }
}
