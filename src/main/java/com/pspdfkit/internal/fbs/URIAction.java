/*
 * Reads and builds a FlatBuffers table with one optional URI string field. Readers place a
 * URIAction at the table offset stored at the buffer's current position, then read the string
 * through vtable slot 4. Writers either call createURIAction or call start, addUri and end in that
 * order, passing a string offset from the same builder. Vector reads each table in a vector of
 * these tables through its stored offset.
 */
package com.pspdfkit.internal.fbs;

import com.pspdfkit.internal.vendor.flatbuffers.BaseVector;
import com.pspdfkit.internal.vendor.flatbuffers.Constants;
import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder;
import com.pspdfkit.internal.vendor.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class URIAction extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static URIAction getRootAsURIAction(ByteBuffer _bb) { return getRootAsURIAction(_bb, new URIAction()); }
  /**
   * The stored root offset is relative to the buffer position, so adding the position gives the
   * absolute table start.
   */
  public static URIAction getRootAsURIAction(ByteBuffer _bb, URIAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public URIAction __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * A zero vtable entry means no uri was written, which yields null.
   */
  public String uri() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer uriAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  public ByteBuffer uriInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }

  public static int createURIAction(FlatBufferBuilder builder,
      int uriOffset) {
    builder.startTable(1);
    URIAction.addUri(builder, uriOffset);
    return URIAction.endURIAction(builder);
  }

  public static void startURIAction(FlatBufferBuilder builder) { builder.startTable(1); }
  /**
   * Field index 0 maps to vtable slot 4.
   */
  public static void addUri(FlatBufferBuilder builder, int uriOffset) { builder.addOffset(0, uriOffset, 0); }
  public static int endURIAction(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public URIAction get(int j) { return get(new URIAction(), j); }
    /**
     * Each element holds a relative offset, which __indirect turns into the table's absolute
     * position.
     */
    public URIAction get(URIAction obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
