/*
 * Copies each regular file under a directory tree into one of two target directories, chosen by
 * its lower-cased extension. One method sends spreadsheet-like types to a structured directory and
 * everything else to an unstructured one; the other sends .txt files to a text directory and the
 * rest elsewhere. Both delegate to copyByType.
 */
package com.ralnorix.cloudmining.ml.NLP.TextAnalysis.OperationBeExtract;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

//按文件类型把文件复制到各自的目录
public class GetDirectory {
	private static final List<String> TABLE_TYPES = Arrays.asList("csv", "tsv", "xls", "xlsx");
	private static final List<String> TEXT_TYPES = Arrays.asList("txt");

	//表格文件复制到结构化目录，其余复制到非结构化目录
	public void classifyFile(String allPath, String structureSavePath, String unstructureSavePath){
		copyByType(allPath, TABLE_TYPES, structureSavePath, unstructureSavePath);
	}

	//纯文本文件复制到文本目录，其余复制到其他目录
	public void Unstructure_classifyFile(String unstructurePath, String otherSavePath, String textSavePath){
		// textSavePath is the matched target and otherSavePath the fallback, the reverse of their
		// order in the parameter list.
		copyByType(unstructurePath, TEXT_TYPES, textSavePath, otherSavePath);
	}

	private void copyByType(String fromPath, List<String> types, String matchedPath, String otherPath){
		try (Stream<Path> files = Files.walk(Paths.get(fromPath))) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				String name = file.getFileName().toString();
				// With no dot, lastIndexOf gives -1 and the whole name is taken as the type:
				// "README" becomes "readme" and goes to otherPath.
				String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
				Path target = Paths.get(types.contains(type) ? matchedPath : otherPath);
				Files.createDirectories(target);
				// Files with the same name from different subdirectories end up in one folder, and
				// the later copy overwrites the earlier one.
				Files.copy(file, target.resolve(name), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			// An error stops the walk partway through, and the files already copied stay in place.
			throw new UncheckedIOException(e);
		}
	}
}
