/*
 * A route error carrying a reply code, where the one-argument form uses 500.
 */
package server;

/** A business error: becomes {"code":code,"msg":message,"data":null}. */
final class ApiError extends RuntimeException {
    final int code;

    ApiError(String msg) {
        this(500, msg);
    }

    ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
