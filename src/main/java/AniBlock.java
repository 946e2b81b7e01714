/**
 * An animation block: a sequence of block indices, one per frame.
 *
 */
public final class AniBlock
{
    private byte frameType;
    private byte speed;
    private byte loop;
    private int[] sequence = new int[0];
    private int step;

    public void setFrameType( byte frameType )
    {
        this.frameType = frameType;
    }

    public void setSpeed( byte speed )
    {
        this.speed = speed;
    }

    public void setLoop( byte loop )
    {
        this.loop = loop;
    }

    public void setSequence( int[] sequence )
    {
        this.sequence = sequence;
    }

    /**
     * Sets the current frame.
     *
     * @param step  Index of the current frame in the sequence.
     */
    public void setStep( int step )
    {
        this.step = step;
    }

    /**
     * Gets the block shown by the current frame.
     *
     * @return  Block index of the current frame of the sequence.
     */
    public int getCurrentIndex()
    {
        return this.sequence[this.step];
    }
}
