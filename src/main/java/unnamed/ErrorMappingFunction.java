/*
 * Maps a request outcome to a SyncResponse and reports an error code along the way. Types 0 and 1
 * ignore their argument and return error response 13 after reporting distinct codes. Any other
 * type treats the argument as an HTTP response and checks status, body, header flags and validator
 * in that order, building a success response only when all of them pass.
 */
package unnamed;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;

public final class ErrorMappingFunction implements Function2 {

  /**
   * Picks the branch in apply; any value other than 0 or 1 takes the HTTP path.
   */
  public final byte type;
  public final RequestHandler handler;

  public ErrorMappingFunction(RequestHandler handler, byte type) {
    this.type = type;
    this.handler = handler;
  }

  @Override
  public final Object apply(Object arg) {
    switch (type) {
      case 0:
        handler.errorReporter.report(20007);
        return RequestHandler.errorResponse(13);
      case 1:
        handler.errorReporter.report(20008);
        return RequestHandler.errorResponse(13);
      default:
        SyncResponse response;

        HttpResponse httpResponse = (HttpResponse) arg;
        ErrorReporter errorReporter = this.handler.errorReporter;
        // Any status other than 200 fails before the body is read.
        if (httpResponse.status != 200) {
          errorReporter.reportWithMessage(new String(Messages.getErrorMessageBytes(), StandardCharsets.UTF_8), 20003);
          response = RequestHandler.errorResponse(7);
        } else {
          try {
            String jsonStr = new String(httpResponse.body);
            if (TextUtils.isEmpty(jsonStr)) {
              errorReporter.report(20004);
              response = RequestHandler.errorResponse(8);
            } else {
              // Parsing and every later step sit inside the try, so any Throwable, including a
              // parse failure, becomes error response 6.
              JsonDocument document = JsonDocument.parseFrom(FileUtils2.parseJson(jsonStr, true), ParserOptions.defaultOptions());
              // A header that is incomplete or unsigned is handled like an empty body, with the
              // same code and response 8.
              if (!document.getHeader().isComplete() || !document.getHeader().isSigned()) {
                errorReporter.report(20004);
                response = RequestHandler.errorResponse(8);
              } else if (!this.handler.validator.isValid(document)) {
                errorReporter.report(20006);
                response = RequestHandler.errorResponse(12);
              } else {
                SyncResponseBuilder syncResponseBuilder = SyncResponse.newBuilder();
                LiteMessageBase newBuilder = Registry.newBuilder();
                KeyInfo keyId = document.getHeader().getKeyId();
                // copyOnWrite comes before each write to instance; keep that pairing when setting
                // further fields.
                newBuilder.copyOnWrite();
                ((Registry) newBuilder.instance).setKeyId(keyId);
                List entries = document.getEntries();
                newBuilder.copyOnWrite();
                ((Registry) newBuilder.instance).setEntries((EntryList) entries);
                Registry registry = (Registry) newBuilder.build();
                syncResponseBuilder.copyOnWrite();
                ((SyncResponse) syncResponseBuilder.instance).setRegistry(registry);
                SourceInfo source = document.getHeader().getSource();
                syncResponseBuilder.copyOnWrite();
                ((SyncResponse) syncResponseBuilder.instance).setSource(source);
                // Status 2 is set only on this success path.
                syncResponseBuilder.setStatus(2);
                response = (SyncResponse) syncResponseBuilder.build();
              }
            }
          } catch (Throwable t) {
            errorReporter.reportException(20005, t);
            response = RequestHandler.errorResponse(6);
          }
        }
        return response;
    }
  }
}
