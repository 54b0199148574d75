package unnamed;

public final class CodedException extends ErrorCodeBase {
    public CodedException(String str, int i) {
        super(str, i);
    }
}
