package fileutils

import java.io.File

//获取文件扩展名
fun File.fileExtension(): String = this.name.substringAfterLast('.', "")
