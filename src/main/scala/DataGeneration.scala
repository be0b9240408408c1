/*
 * Loads a properties file named by the first argument, builds a Random from its RANDOM_SEED entry,
 * hands the FILE entry to parse, makes sure the root directory exists, and passes the root, parsed
 * result and Random to walkWrite.
 */
import java.nio.file.{Paths, Files}
import java.util.Properties
import scala.util.Random

object DataGeneration {

    def main(args: Array[String]): Unit = {
        if (args.length != 2) {
            println("Usage: DataGeneration <configuration> <root path>")
            return;
        }
        val configuration = args(0)
        val root_path = args(1)
        val configPath = Paths.get(configuration)
        val root = Paths.get(root_path)
        val properties = new Properties()
        val in = Files.newInputStream(configPath)
        try {
            properties.load(in)
        } finally {
            in.close()
        }

        val seed = properties.getProperty("RANDOM_SEED")
        // Without RANDOM_SEED the generator is unseeded; a non-integer seed throws
        // NumberFormatException.
        val random = if (seed == null) Random() 
            else Random(Integer.parseInt(seed));
        val data = properties.getProperty("FILE");
        val file_meta = parse(data);

        try {
            Files.createDirectory(root)
        } catch {
            case _: java.nio.file.FileAlreadyExistsException => {}
        }
        walkWrite(root, file_meta, random)
    }
}
