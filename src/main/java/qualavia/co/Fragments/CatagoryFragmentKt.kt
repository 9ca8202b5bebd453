package qualavia.co.Fragments
