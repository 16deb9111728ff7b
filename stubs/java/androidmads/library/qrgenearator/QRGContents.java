// Stand-in for the QR generator library's QRGContents (androidmads qrgenearator, not served): the
// content type names the app passes to QRGEncoder.
package androidmads.library.qrgenearator;

public final class QRGContents {

    public static final class Type {
        /** Plain text, encoded as given. */
        public static final String TEXT = "TEXT_TYPE";
    }
}
