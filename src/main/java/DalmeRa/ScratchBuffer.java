package DalmeRa;

/**
 * The scratch buffer FeedParser holds; FeedParser calls nothing on it.
 */
class ScratchBuffer
{
}
