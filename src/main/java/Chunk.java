/**
 * Abstract class for Fantasy Map (FMP) chunky format files in midlets.
 *
 */
public abstract class Chunk
{
    public String name = "";
    private byte[] data = new byte[0];
    /**
     * Read cursor into data, from 0 to data.length. Every read advances it and setChunk resets it.
     */
    private int position;

    /**
     * Endianness is static, so it is shared by every Chunk. Once HeaderChunk sets it, all later
     * readShort and readInt calls on any chunk decode with it.
     */
    private static boolean littleEndian = false;

    public final int getLength()
    {
        return this.data.length;
    }

    public final int getRemaining()
    {
        // Every read compares its byte count against this first, so reads never move the cursor
        // past the end.
        return this.data.length - this.position;
    }

    public final String toString()
    {
        StringBuffer buff = new StringBuffer();
        buff.append( "ChunkLoader" );
        buff.append( " :: " );
        buff.append( "Name=[" + this.name + "]" );
        buff.append( ", " );
        buff.append( "Length=[" + getLength() + "]" );
        return buff.toString();
    }

// --------------------------------------------------------------------------
//  Abstract Methods
// --------------------------------------------------------------------------

    public abstract void parse( MapData sink ) throws ReadException;

    // ======================================================================
    //  Static Methods
    // ======================================================================

    /**
     * Gets current Endian-ness of the reading process.
     *
     * @return True if reading is Little Endian, false if Big Endian.
     */
    public static boolean isLittleEndian()
    {
        return littleEndian;
    }

    // ======================================================================
    //  Reading Methods
    // ======================================================================

    /**
     * Gets byte from chunky data given an index number, regardless of the
     * remaining count.
     *
     * @param index    Byte index number
     *
     * @return The byte value retrieved from the given index.
     */
    public final byte getByte( int index )
    {
        // Ignores and does not move the cursor. An index outside the data throws
        // ArrayIndexOutOfBoundsException.
        return this.data[index];
    }

    /**
     * Throws a ReadException containing the message given.
     *
     * @param message    The message to throw.
     
     * @throws ReadException  Always thrown.
     */
    public final void fail( Object message ) throws ReadException
    {
        // Always throws, so no statement after a call to fail runs. Reads rely on this to stop
        // before indexing past the end.
        throw new ReadException( "Chunk " + this.name + "> <" + message.toString() );
    }

    /**
     * Reads a number of characters from the chunky.
     *
     * @param noOfChars  The number of characters to read.
     *
     * @return A String of the characters read.
     */
    public final String readString( int noOfChars )
            throws IllegalArgumentException, ReadException
    {
        if ( noOfChars < 0 )
        {
            throw new IllegalArgumentException(
                    "Input parameter [intNoOfChars] can not be less than zero" +
                    " :: intNoOfChars=[" + noOfChars + "]" );
        }

        if ( noOfChars > this.getRemaining() )
        {
            this.fail( "No more bytes left in Chunk!" );
        }

        // noOfChars is a byte count decoded with the platform default charset, so the String can
        // be shorter when bytes combine into one character.
        String str = new String( this.data, this.position, noOfChars );
        this.position += noOfChars;
        return str;
    }

    /**
     * Reads one C-String from the chunky, where the string ends at the next
     * null byte.
     *
     * @return A String of characters read.
     */
    public final String readCString()
    {
        // The terminating zero byte is consumed but not returned. Bytes above 0x7F are
        // sign-extended by the char cast, e.g. 0xE9 becomes U+FFE9. Data with no zero byte ends in
        // the ReadException from readByte.
        StringBuffer buff = new StringBuffer();
        byte b;
        do
        {
            b = this.readByte();
            if ( b != 0 )
            {
                buff.append( (char)( b ) );
            }
        }
        while ( b != 0 );
        return buff.toString();
    }

    /**
     * Reads an 8-bit Byte value from the chunky.
     *
     * @return The Byte value read.
     *
     * @throws ReadException When there are insufficient bytes remaining.
     */
    public final byte readByte() throws ReadException
    {
        int noOfBytes = 1;

        if ( noOfBytes > this.getRemaining() )
        {
            this.fail( "No more bytes left in Chunk!" );
        }

        byte b = this.data[this.position];
        this.position++;
        return b;
    }

    /**
     * Reads an 8-bit Byte value from the chunky, and returns it
     * as an int.
     *
     * @return The Byte value read as an int.
     *
     * @throws ReadException When there are insufficient bytes remaining.
     */
    public final int readUnsignedByte() throws ReadException
    {
// Read the signed byte.
        byte b = this.readByte();
// Cast it to an int and bitmask to make it 0-255.
        return ( b & 0xFF );
    }

    /**
     * Reads a 16-bit Short value from the chunky.
     *
     * @return The Short value read.
     *
     * @throws ReadException When there are insufficient bytes remaining.
     */
    public final short readShort() throws ReadException
    {
        int noOfBytes = 2;

        if ( noOfBytes > this.getRemaining() )
        {
            this.fail( "No more bytes left in Chunk!" );
        }

        // The little-endian branch builds the value and advances the cursor itself, so the
        // big-endian loop below does not run. Bytes 34 12 give 0x1234 little-endian and 0x3412
        // big-endian.
        int shr = 0;
        int from = this.position;
        if ( Chunk.isLittleEndian() )
        {
            shr = ( ( this.data[from + 1] & 0xFF ) << 8 ) | ( this.data[from] & 0xFF );
            this.position = from + 2;
        }
        // Runs only in big-endian mode, shifting in one byte per pass, most significant first.
        while ( this.position < ( from + 2 ) )
        {
            shr = ( shr << 8 ) | ( this.data[this.position++] & 0xFF );
        }
        // The cast sign-extends, so 0xFFFE is returned as -2.
        return ( (short)( shr ) );
    }

    /**
     * Reads a 32-bit Int value from the chunky.
     *
     * @return The Int value read.
     *
     * @throws ReadException When there are insufficient bytes remaining.
     */
    public final int readInt() throws ReadException
    {
        int noOfBytes = 4;

        if ( noOfBytes > this.getRemaining() )
        {
            this.fail( "No more bytes left in Chunk!" );
        }

        int shr = 0;
        int from = this.position;
        if ( Chunk.isLittleEndian() )
        {
            // Walks from the highest address down, so bytes 78 56 34 12 give 0x12345678.
            for ( int i = from + 3; i >= from; i-- )
            {
                shr = ( shr << 8 ) | ( this.data[i] & 0xFF );
            }
            this.position = from + 4;
        }
        while ( this.position < ( from + 4 ) )
        {
            shr = ( shr << 8 ) | ( this.data[this.position++] & 0xFF );
        }
        return shr;
    }

    /**
     * Skips forward, ignoring the given number of bytes.
     *
     * @param noOfBytes  The number of bytes to skip.
     *
     * @throws IllegalArgumentException  If the given number of bytes is less
     *                                   than zero.
     * @throws ReadException             When there are insufficient bytes
     *                                   remaining.
     */
    public final void skip( int noOfBytes )
            throws IllegalArgumentException, ReadException
    {
        if ( noOfBytes < 0 )
        {
            throw new IllegalArgumentException(
                    "Input parameter [noOfBytes] can not be less than zero" +
                    " :: lngNoOfBytes=[" + noOfBytes + "]" );
        }

        if ( noOfBytes > this.getRemaining() )
        {
            this.fail( "No more bytes left in Chunk!" );
        }

        this.position += noOfBytes;
    }

    /**
     * Initialises the reader.
     *
     * @param chunkyName   The chunk identity.
     * @param rawChunkyData  Raw bytes from the FMP file.
     *
     * @throws IllegalArgumentException  When the chunk name or the raw
     *                                   data is null.
     */
    public final void setChunk( String chunkyName, byte[] rawChunkyData )
            throws IllegalArgumentException
    {
        if ( chunkyName == null )
        {
            throw new IllegalArgumentException(
                    "Input parameter [chunkyName] was null." );
        }
        if ( rawChunkyData == null )
        {
            throw new IllegalArgumentException(
                    "Input parameter [rawChunkyData] was null." );
        }

        // The array is held by reference, not copied. Resetting the cursor lets one object be
        // reused for another chunk.
        this.position = 0;
        this.name = chunkyName;
        this.data = rawChunkyData;
    }

    /**
     * Sets current Endian-ness of the reading process.
     *
     * @param isLittleEndian  True to read Little Endian, false for Big Endian.
     */
    public static void setLittleEndian( boolean isLittleEndian )
    {
        Chunk.littleEndian = isLittleEndian;
    }
}
