(function () { /* Alterations to the start pages go here; none are known. */ })();
