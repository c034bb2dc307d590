/*
 * Circular output buffer for LZ-style decoding: decoded bytes are appended or copied from earlier
 * positions in the window. flush writes the span not yet written to the stream and wraps to the
 * start when the buffer fills. setWindowSize must be called before writing, and a stream must be
 * set before the first flush.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class OutWindow {
  byte[] _buffer;
  int _pos;
  int _windowSize = 0;
  int _streamPos;
  OutputStream _stream;

  public void setWindowSize(int windowSize) {
    if(_buffer == null || _windowSize != windowSize) {
      _buffer = new byte[windowSize];
    }
    _windowSize = windowSize;
    _pos = 0;
    _streamPos = 0;
  }

  public void setStream(OutputStream stream) throws IOException {
    releaseStream();
    _stream = stream;
  }

  public void setPreserve(boolean preserve) {
    if(!preserve) {
      _streamPos = 0;
      _pos = 0;
    }
  }

  public void flush() throws IOException {
    // Pending bytes are those between the last written position and the current one.
    int i = _pos - _streamPos;
    if(i == 0) {
      return;
    }
    _stream.write(_buffer, _streamPos, i);
    if(_pos >= _windowSize) {
      _pos = 0;
    }
    _streamPos = _pos;
  }

  public void copyMatch(int distance, int length) throws IOException {
    // Distance 0 means the byte just written; with pos 2 and window 8, distance 4 starts at index
    // 5 after wrapping.
    int i = _pos - distance - 1;
    if(i < 0) {
      i += _windowSize;
    }
    while(length != 0) {
      if(i >= _windowSize) {
        i = 0;
      }
      _buffer[_pos++] = _buffer[i++];
      if(_pos >= _windowSize) {
        flush();
      }
      length--;
    }
  }

  public void putByte(byte b) throws IOException {
    _buffer[_pos++] = b;
    if(_pos >= _windowSize) {
      flush();
    }
  }

  public byte peekByte(int distance) {
    int i = _pos - distance - 1;
    if(i < 0) {
      i += _windowSize;
    }
    return _buffer[i];
  }

  public void releaseStream() throws IOException {
    flush();
    _stream = null;
  }
}
