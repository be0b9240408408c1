/*
 * Writes exactly size random bytes to a file, creating or truncating it, in chunks of at most 64
 * MiB.
 */
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.{Path, StandardOpenOption}
import scala.util.Random

def fileRandomWrite(path: Path, size: Long, random: Random, debug: Boolean = true): Unit = {

  val byteBuffer = ByteBuffer.allocate(1024 * 1024 * 64)
  var written = 0L
  val out = FileChannel.open(path, StandardOpenOption.WRITE, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)

  try
    if debug then println(s"Generating FILE $path with SIZE $size bytes. ")

    while written < size do {
      byteBuffer.clear()
      val ar = byteBuffer.array()
      random.nextBytes(ar)
      val diff = size - written
      // The position is set to the smaller of the bytes still owed and the buffer capacity, so
      // flip limits the write to that amount; for 100 MiB the passes write 64 MiB, then 36 MiB.
      if diff >= ar.length then byteBuffer.position(ar.length) else byteBuffer.position(diff.toInt)
      byteBuffer.flip()
      // Adding the count actually written keeps a partial write from being lost; size 0 skips the
      // loop.
      written += out.write(byteBuffer)

      if debug then
        val partial = written.toDouble / size.toDouble
        val percent = (partial * 100).toInt
        println(s"FILE $path process: $percent%. ")
    }
  finally
    out.close()
}
