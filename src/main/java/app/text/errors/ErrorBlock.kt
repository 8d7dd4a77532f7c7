package app.text.errors

// The block of errors corresponding to the specific input text
data class ErrorBlock(
    val errorMessage: String,
    val lines: List<Int>
)
