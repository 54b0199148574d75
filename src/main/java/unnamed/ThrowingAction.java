package unnamed;

public interface ThrowingAction {
    void execute() throws TaskException;
}
