/*
 * Turns a parenthesised text description into a FileMeta tree, then builds that tree on disk with
 * random names and random content. parse keeps the tree under construction on a stack whose bottom
 * is the root Directory. walkWrite recurses through the result, making a subdirectory per nested
 * Directory and calling fileRandomWrite for each file a Multiple requests.
 */
import java.nio.file.{Files, Path}
import scala.collection.mutable
import scala.util.Random

/**
 * Multiple means count files of size bytes each; -1 in a field means no digit has been read for it
 * yet.
 */
enum FileMeta:
  case Multiple(size: Long, count: Int)
  case Directory(list: List[FileMeta])

/**
 * Example "((1 2))": the second '(' swaps the untouched Multiple for an empty Directory, the
 * digits build Multiple(1,2), and each ')' appends the popped value to the Directory beneath it,
 * giving Directory(List(Directory(List(Multiple(1,2))))).
 */
def parse(input: String): FileMeta = {
  val stack = mutable.Stack[FileMeta]()

  // Record whether to write to the left of the space (size) or to the right (count)
  var writeLeft = true

  val it = input.iterator

  stack.push(FileMeta.Directory(List()))

  while (it.hasNext) {
    val n = it.next()
    if n == '(' then
      if (stack.nonEmpty)
        val top = stack.top
        top match
          case d: FileMeta.Directory =>
          case FileMeta.Multiple(-1, -1) =>     // an empty Multiple
            stack.pop()
            stack.push(FileMeta.Directory(List()))

      stack.push(FileMeta.Multiple(-1, -1))
      writeLeft = true
    else if n == ')' then
      val fileMeta = stack.pop()
      val top = stack.top
      top match
        case d: FileMeta.Directory =>
          stack.pop()
          stack.push(FileMeta.Directory(d.list :+ fileMeta))
    else if n == ' ' then
      if (stack.nonEmpty)
        val top = stack.top
        top match
          case f: FileMeta.Multiple =>
            // A space only moves writing to count once size has a digit.
            if f.size != -1 && writeLeft then
              writeLeft = false
          case _ =>
    else if n >= '0' && n <= '9' then
      val num = n - '0'
      val top = stack.top

      top match
        case f: FileMeta.Multiple =>
          if writeLeft then
            stack.pop()
            if f.size == -1 then
              stack.push(FileMeta.Multiple(num, f.count))
            else
              stack.push(FileMeta.Multiple(f.size * 10 + num, f.count))
          else
            stack.pop()
            if f.count == -1 then
              stack.push(FileMeta.Multiple(f.size, num))
            else
              stack.push(FileMeta.Multiple(f.size, f.count * 10 + num))
    else
      throw new RuntimeException("Invalid input")
  }

  // Anything but the root left means some '(' was never closed.
  if stack.size == 1 then
    stack.pop()
  else
    throw new RuntimeException("Invalid input")
}

def walkWrite(originPath: Path, fileMeta: FileMeta, random: Random, isNewDir: Boolean = false): Unit = {

  fileMeta match
    case m:  FileMeta.Multiple =>
      if m.size == -1
      then
        println(s"Invalid input: $fileMeta")
        return

      val bytes = new Array[Byte](16)
      for i <- 0 until m.count do
        random.nextBytes(bytes)
        // Each name is 32 hex characters from 16 random bytes.
        val fileName = bytes.map("%02x".format(_)).mkString
        val path = originPath.resolve(fileName)

        fileRandomWrite(path = path, size = m.size, random = random)

    case f: FileMeta.Directory =>
      // Only nested Directories get a fresh directory; the top level writes into originPath
      // itself.
      val path = if isNewDir then
        val bytes = new Array[Byte](16)
        random.nextBytes(bytes)
        val dirName = bytes.map("%02x".format(_)).mkString
        val path = originPath.resolve(dirName)

        Files.createDirectories(path)
        path
      else originPath
      for i <- f.list.indices do
        walkWrite(path, f.list(i), random, isNewDir = true)

}
