/*
 * Builds in-memory trees of files on disk, where each file is reduced to its SHA-256 digest and
 * each directory to a map keyed by entry name, and compares two such trees. fileContent reads a
 * tree from disk, and the <> extension walks two trees in step and returns every path that exists
 * on only one side or whose contents differ. fileNameGenerate makes random hex names.
 */
import scala.language.postfixOps
import java.nio.file.{Files, Path}
import java.security.MessageDigest
import scala.util.Random

def fileNameGenerate(rand: Random, bitWidth: Int = 128) = {
    if (bitWidth % 8 != 0) {
        throw new IllegalArgumentException("bitWidth must be a multiple of 8")
    }
    if (bitWidth <= 0) {
        throw new IllegalArgumentException("bitWidth must be positive")
    }
    val bytes = new Array[Byte](bitWidth / 8)
    rand.nextBytes(bytes)
    // Each byte becomes two hex digits, so the default 128 bits gives 16 bytes and a 32-character
    // name.
    bytes.map("%02x".format(_)).mkString
}

enum FileContent {
    case File(byte: Array[Byte])
    case Directory(map: Map[String, FileContent])

    /**
     * Arrays compare by reference, so File compares bytes; Directory map equality calls this
     * recursively.
     */
    override def equals(that: Any): Boolean = {
        (this, that) match {
            case (File(a), File(b)) => a sameElements b
            case (Directory(a), Directory(b)) => a == b
            case _ => false
        }
    }
}

enum Confliction {
    case LeftOnly
    case RightOnly
    case Difference
}

// Compares two file trees and lists the paths where they differ.
extension (f: (FileContent, Path))
    def <>(that: (FileContent, Path)): List[(Path, Confliction)] = {
        (f._1, that._1) match {
            case (FileContent.File(a), FileContent.File(b)) => {
                if (a sameElements b) Nil
                else List((f._2, Confliction.Difference))
            }
            case (FileContent.Directory(a), FileContent.Directory(b)) => {
                val leftOnly = (a.keySet -- b.keySet) map { k => (f._2.resolve(k), Confliction.LeftOnly) }
                // Right-only paths are resolved against the right root, so each reported path
                // points into the tree that has it.
                val rightOnly = (b.keySet -- a.keySet) map { k => (that._2.resolve(k), Confliction.RightOnly) }
                val both = a.keySet intersect b.keySet map { k =>
                    (a(k), f._2.resolve(k)) <> (b(k), that._2.resolve(k))
                }
                leftOnly.toList ++ rightOnly.toList ++ both.flatten
            }
            // A file facing a directory is one Difference at the left path, without descending.
            case _ => List((f._2, Confliction.Difference))
        }
    }

def fileContent(path: Path): FileContent = {
    if (Files.isDirectory(path)) {
        val list = Files.list(path)
        val paths = try list.toArray(new Array[Path](_)) finally list.close()
        val map = paths map { p => p.getFileName.toString -> fileContent(p) } toMap;
        FileContent.Directory(map)
    } else {
        val md = MessageDigest.getInstance("SHA-256")
        val input = Files.newInputStream(path)
        try {
            val bufferLength = 1024 * 1024
            val buffer = new Array[Byte](bufferLength)
            var read = input.read(buffer);
            while (read != -1) {
                md.update(buffer, 0, read)
                read = input.read(buffer)
            }
        } finally {
            input.close()
        }
        val digest = md.digest()
        FileContent.File(digest)
    }
}
