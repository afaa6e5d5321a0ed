package equalizer.bassbooster.soundbooster.data.util

/**
 * Ten concepts, each carrying its position in the list, counted from one, as value.
 */
enum class Concept(val value: Int){
    ConceptOne(1),ConceptTwo(2),ConceptThree(3),ConceptFour(4),ConceptFive(5),
    ConceptSix(6),ConceptSeven(7),ConceptEight(8),ConceptNine(9),ConceptTen(10)
}
