/*
 * Turns a callback argument, which must be a byte array, into a session start on the target
 * collector, always with a Token built from 5.
 */
package unnamed;

public final class ByteArrayCallback implements Function2
{

    public final byte mode;

    public final SignalCollector target;

    public ByteArrayCallback(final SignalCollector target,
                             final byte mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public Object apply(final Object arg) {
        final byte[] bytes = (byte[]) arg;

        // Mode 0 passes false as the last argument and any other mode passes true; both branches
        // return null.
        switch ( mode ) {
            case 0:
                target.initSession(new Token((byte) 5),
                    bytes,
                    false);
                return null;

            default:
                target.initSession(new Token((byte) 5),
                    bytes,
                    true);
                return null;
        }
    }

}
