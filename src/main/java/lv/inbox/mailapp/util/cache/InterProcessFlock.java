/*
 * Gives an exclusive lock on a file that is shared across processes, through a FileChannel lock.
 * lock() blocks until the lock is granted and opens the file, creating it if needed. It must be
 * followed by release(), which frees the lock and closes that file.
 */
package lv.inbox.mailapp.util.cache;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class InterProcessFlock {
  private final File lockFile;
  private FileLock lock;
  private RandomAccessFile rifel;

  public InterProcessFlock(File lockFile) {
    this.lockFile = lockFile;
  }

  private FileLock getLock() {
    try {
      rifel = new RandomAccessFile(lockFile, "rw");
      return rifel.getChannel().lock();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
  public void lock() {
    lock = getLock();
  }

  public void release() {
    try {
      lock.release();
      rifel.close();
    } catch (IOException e) {
      throw new RuntimeException("Could not release lock", e);
    }
  }
}
