/*
 * Decodes bytes of a ByteBlock singly or by range, and copies itself.
 */
package unnamed;

public interface ByteTransform {
   ByteBlock decodeRange(ByteBlock buf, int index, int length);

   byte decodeByte(ByteBlock buf, int index);

   ByteTransform copy();
}
