/**
 * Command-line entry that takes exactly two paths and reports any that are missing. Only when both
 * exist does it read each with fileContent, pair each content with its path, combine the pairs
 * with <> and print each resulting diff on its own line.
 */
object FileEq:
  def main(args: Array[String]): Unit =
    if args.length != 2 then
      println("Usage: FileEq <path1> <path2>")
    else
      import java.nio.file._
      val path1 = Paths.get(args(0))
      val path2 = Paths.get(args(1))

      val exists1 = Files.exists(path1)
      val exists2 = Files.exists(path2)

      val pass = (exists1, exists2) match
        case (false, false) =>
          println("Both files do not exist")
          false
        case (false, true) =>
          println(s"File $path1 does not exist")
          false
        case (true, false) =>
          println(s"File $path2 does not exist")
          false
        case (true, true) => true

      if pass then
        val path1File = fileContent(path1)
        val path2File = fileContent(path2)
        val diffs = (path1File, path1) <> (path2File, path2)
        diffs.foreach(println)
