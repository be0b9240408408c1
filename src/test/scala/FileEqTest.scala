/*
 * Checks FileEq's printed report on two directory trees, where each difference is a "(path,Kind)"
 * line, and its messages for missing arguments. It also checks that fileNameGenerate gives two hex
 * digits per byte and throws on unsupported bit counts.
 */
import java.io.ByteArrayOutputStream
import java.nio.file.Files
import org.junit.Assert._
import org.junit.{Rule, Test}
import org.junit.rules.TemporaryFolder
import scala.util.Random

class FileEqTest {
    val tmp = TemporaryFolder()
    @Rule def tmpRule: TemporaryFolder = tmp

    /**
     * Runs FileEq.main with stdout captured and splits the output into lines for comparison.
     */
    def fileEq(args: String*): List[String] = {
        val out = ByteArrayOutputStream()
        Console.withOut(out) { FileEq.main(args.toArray) }
        out.toString.linesIterator.toList
    }

    @Test def printsEachDifferenceAtItsPath(): Unit = {
        val left = tmp.newFolder("left").toPath
        val right = tmp.newFolder("right").toPath
        for (root <- List(left, right)) {
            Files.writeString(root.resolve("same"), "same")
            Files.createDirectories(root.resolve("sub"))
        }
        Files.writeString(left.resolve("sub/changed"), "old")
        Files.writeString(right.resolve("sub/changed"), "new")
        Files.writeString(left.resolve("leftOnly"), "l")
        Files.writeString(right.resolve("rightOnly"), "r")
        Files.writeString(left.resolve("kind"), "a file")
        Files.createDirectory(right.resolve("kind"))

        // Compared as a set so the test doesn't depend on print order; a changed file and a
        // file-versus-directory clash both report Difference at the left-side path.
        assertEquals(
            Set(
                s"(${left.resolve("leftOnly")},LeftOnly)",
                s"(${right.resolve("rightOnly")},RightOnly)",
                s"(${left.resolve("sub/changed")},Difference)",
                s"(${left.resolve("kind")},Difference)"),
            fileEq(left.toString, right.toString).toSet)
    }

    @Test def namesAMissingPath(): Unit = {
        val there = tmp.newFolder().toString
        val missing = tmp.getRoot.toPath.resolve("missing").toString
        assertEquals(List(s"File $missing does not exist"), fileEq(there, missing))
        assertEquals(List(s"File $missing does not exist"), fileEq(missing, there))
        // When both paths are missing, one combined message replaces the two per-path ones.
        assertEquals(List("Both files do not exist"), fileEq(missing, missing))
    }

    @Test def fileNameGenerateGivesTwoHexDigitsPerByte(): Unit = {
        // 64 bits make 8 bytes and so 16 hex digits; 12, not a multiple of 8, and 0 must both
        // throw.
        assertTrue(fileNameGenerate(Random(1), 64).matches("[0-9a-f]{16}"))
        assertThrows(classOf[IllegalArgumentException], () => fileNameGenerate(Random(1), 12))
        assertThrows(classOf[IllegalArgumentException], () => fileNameGenerate(Random(1), 0))
    }
}
